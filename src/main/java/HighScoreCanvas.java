/*
 * Shows a five-row local high-score table saved in a record store, takes a player name and phone
 * number after a game, and posts the score over HTTP to fetch an online ranking that can be paged.
 * submitScore or startQuery starts a background thread whose run loop wakes every 100 ms.
 * keyPressed stores the last key and game action, run reads and clears them and moves between
 * numbered states, and paint draws the screen for the current state. The "score" store keeps five
 * records that are always read by id: 1 name, 2 pin, 3 table, 4 player id as text, 5 a byte array
 * of lengths whose last byte is the id's length. Name and phone entry use Forms whose commands
 * come back through commandAction.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * One Canvas that works as the display, the key handler, the worker thread body and the Form
 * command listener, so every field here is shared between the UI thread and the loop thread.
 */
public final class HighScoreCanvas extends Canvas implements Runnable, CommandListener {

    /**
     * Pixel height of one table row; each box is drawn 4 px shorter to leave a gap, and the
     * constructor derives pageSize from this value.
     */
    private int rowHeight = 40;
    /**
     * Set from the outcome of the last download; in state 4 it decides whether netLines is drawn
     * as an error message or as ranking rows.
     */
    private boolean online = false;

    private Display display;
    private Displayable returnScreen;

    private TextField nameField;
    private TextField phoneField;
    /**
     * 1 while the name form is showing and 2 while the phone form is showing; commandAction uses
     * it to decide which field to read.
     */
    private int commandMode;

    private static Font font = Font.getDefaultFont();
    /**
     * Request paths that httpPost appends to the server base URL; the upload goes to the first
     * path and the ranking download to the second.
     */
    private String uploadPath = "/scorewithprize/upload.aspx";
    private String downloadPath = "/scorewithprize/download.aspx";

    /**
     * Made from System.currentTimeMillis on first run and kept as decimal text in record 4; it is
     * sent in both the upload and the download requests.
     */
    private long playerId;
    private int gameId;
    private int score;
    private String playerName;
    /**
     * Written to record 2 and sent as the last field of the upload string.
     */
    private String pin = "123456";
    /**
     * Underscore-joined upload fields, built before URL-encoding in state 2.
     */
    private String requestData = "";
    private String requestBody;
    private String phoneNumber = "";

    /**
     * Static flag loaded from the "lxx" store in the constructor and saved whenever the online
     * board is painted; when it is false and saved data exists, firstRun is true and the view
     * action shows state 8 instead of querying.
     */
    public static boolean onlineBoardSeen;
    private boolean running = true;
    private int width;
    private int height;
    /**
     * 1-based row the new score goes into; scores.length + 1 (6 for five rows) means the score
     * beats no stored row.
     */
    private int insertIndex;
    /**
     * Horizontal shift added to the x of every string drawn in state 4.
     */
    private int offsetX = 0;
    private int highlightColor = 0xCBD8F2;
    /**
     * Rows drawn in the local table: 5 normally and 6 while a non-ranking current score is
     * appended as an extra row, which trimList removes again.
     */
    private int entryCount = 5;
    /**
     * Sizes netLines at maxEntries * 4 and caps the server rows at index maxEntries - 1.
     */
    private int maxEntries = 5;
    /**
     * Index of the last online row, not a count: paint and run treat rows 0..netCount as present,
     * so netCount 0 means one row.
     */
    private int netCount = 5;

    /**
     * Parallel arrays in which index k of names belongs to index k of scores; scores are decimal
     * strings because they are stored with writeUTF and parsed back with Integer.parseInt.
     */
    private String[] names = new String[entryCount];
    private String[] scores = new String[entryCount];

    /**
     * Both forms share these two commands and both are Command.BACK type, so commandAction tells
     * them apart by object identity.
     */
    private Command okCommand = new Command("\u786e\u5b9a", Command.BACK, 1);
    private Command cancelCommand = new Command("\u53d6\u6d88", Command.BACK, 1);

    private Form form;
    /**
     * In state 4 this holds either three message lines or triples of strings, one triple per
     * online row at indexes row*3 .. row*3+2.
     */
    private String[] netLines;

    /**
     * True from submitScore until a download in state 2 succeeds; it picks the left button label
     * and makes the state 0 action upload (state 2) instead of query.
     */
    private boolean uploadMode = false;
    /**
     * Written by keyPressed on the UI thread and cleared to 0 at the end of each loop iteration,
     * so each press is acted on in at most one iteration.
     */
    private int gameAction;
    private int keyCode;
    /**
     * Rows per page, (height - 60) / rowHeight; a 208 px high screen gives 148 / 40 = 3 rows.
     */
    private int pageSize = 0;

    /**
     * True when the store was just created, or when data existed but the online board has not been
     * seen; it sends the view action to the state 8 notice.
     */
    private boolean firstRun = false;
    /**
     * Current page of the visible table; run sets it back to 0 whenever the state changed on the
     * previous iteration.
     */
    private int page = 0;
    /**
     * Counts loop iterations; paint uses tick % 3 to move the page arrows by 0 to 2 px.
     */
    private int tick = 0;
    /**
     * Screen selector: 0 local table, 1 name entry, 2 uploading, 3 querying, 4 online result or
     * error, 8 notice, 9 phone entry.
     */
    public int state = 0;

    /**
     * Selects the alternative connection route in httpPost.
     */
    private boolean useLocalServer = false;

    /**
     * True when the submitted score beats at least one stored score, so it goes into the table
     * instead of being shown as an extra row.
     */
    private boolean isNewEntry = false;
    /**
     * Set after the first confirm in state 1 so a later confirm for the same score does not append
     * the extra row a second time.
     */
    private boolean entrySaved = false;

    /**
     * Ten progress markers, all starting as "_", that httpPost overwrites as it passes each step
     * of a request.
     */
    public String[] debugStatus = new String[10];

    /**
     * Reads the saved name, id and table, or creates all five records on first use; any exception
     * inside the outer try ends loading without an error being shown.
     */
    public HighScoreCanvas(Display display, Displayable screen) {
        int i;
        for (i = 0; i < 10; i++) {
            debugStatus[i] = "_";
        }
        // Switching to full screen before reading the size makes width and height cover the whole
        // display.
        setFullScreenMode(true);
        this.display = display;
        this.returnScreen = screen;
        width = getWidth();
        height = getHeight();
        pageSize = (height - 60) / rowHeight;
        // Has to run before the branch below, because the existing-store path derives firstRun
        // from onlineBoardSeen.
        loadOnlineBoardSeen();
        try {
            // Records get ids 1, 2, 3... in the order addRecord is called, and the rest of the
            // class depends on that order.
            RecordStore rs = RecordStore.openRecordStore("score", true);
            int recordCount = rs.getNumRecords();

            // An empty store is seeded with defaults, written as record 1 name, 2 pin, 3 table, 4
            // id, 5 lengths.
            if (recordCount <= 0) {
                firstRun = true;
                System.out.println("no rms data");
                playerName = "";

                ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                DataOutputStream dos1 = new DataOutputStream(baos1);
                try {
                    dos1.writeUTF(playerName);
                    dos1.close();
                    baos1.close();
                    byte[] nameBytes = baos1.toByteArray();
                    rs.addRecord(nameBytes, 0, nameBytes.length);
                } catch (IOException ioe) {
                }

                // The pin goes in as raw bytes in the platform default encoding, not in writeUTF
                // format.
                byte[] pinBytes = pin.getBytes();
                rs.addRecord(pinBytes, 0, pinBytes.length);

                int loopCount;
                for (loopCount = 0; loopCount < names.length; loopCount++) {
                    // Every empty slot gets the same fixed placeholder label, with score "0".
                    names[loopCount] = "\u65e0\u6570\u636e";
                }
                for (loopCount = 0; loopCount < scores.length; ++loopCount) {
                    scores[loopCount] = "0";
                }

                // The table record is five writeUTF names followed by five writeUTF scores, and
                // both the read below and the later rewrite use the same order.
                ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                DataOutputStream dos2 = new DataOutputStream(baos2);
                try {
                    for (i = 0; i < names.length; i++) {
                        dos2.writeUTF(names[i]);
                    }
                    for (i = 0; i < names.length; i++) {
                        dos2.writeUTF(scores[i]);
                    }
                    dos2.close();
                    baos2.close();
                    byte[] tableBytes = baos2.toByteArray();
                    try {
                        rs.addRecord(tableBytes, 0, tableBytes.length);
                    } catch (RecordStoreNotOpenException rsnoe) {
                    } catch (RecordStoreException rse) {
                    }
                } catch (IOException ioe) {
                }

                playerId = System.currentTimeMillis();
                String idStr = String.valueOf(playerId);
                byte[] idBytes = idStr.getBytes();
                rs.addRecord(idBytes, 0, idBytes.length);

                // Layout [nameLen, pinLen, name0Len, score0Len, ..., name4Len, score4Len, idLen],
                // so 5 * 2 + 3 = 13 bytes; each length is cast to byte and wraps above 127.
                byte[] lengths = new byte[(names.length * 2) + 3];
                lengths[0] = (byte)playerName.length();
                lengths[1] = (byte)pin.length();
                lengths[lengths.length - 1] = (byte)idStr.length();
                for (int k = 0; k < names.length; k++) {
                    lengths[k * 2 + 2] = (byte)names[k].length();
                    lengths[k * 2 + 3] = (byte)scores[k].length();
                }
                rs.addRecord(lengths, 0, lengths.length);

                for (i = 0; i < 5; i++) {
                    System.out.println(scores[i]);
                }
            } else {
                // With saved data, the view action stays on the notice screen until the online
                // board has been seen once.
                firstRun = !onlineBoardSeen;
                // The last byte of record 5 is the length of the id text in record 4; a 13-digit
                // millisecond id gives 13.
                byte[] lastRecord = rs.getRecord(5);
                int lastByte = 0;
                lastByte = lastRecord[lastRecord.length - 1];
                System.out.println(lastByte);
                try {
                    byte[] nameRecord = rs.getRecord(1);
                    ByteArrayInputStream bais1 = new ByteArrayInputStream(nameRecord);
                    DataInputStream dis1 = new DataInputStream(bais1);
                    // readUTF reverses the writeUTF format used when the record was created or
                    // rewritten.
                    playerName = dis1.readUTF();
                    bais1.close();
                    dis1.close();
                } catch (InvalidRecordIDException irie) {
                } catch (RecordStoreNotOpenException rsnoe) {
                } catch (RecordStoreException rse) {
                }

                byte[] pinRecord = rs.getRecord(2);

                byte[] idRecord = rs.getRecord(4);
                String idStr = new String(idRecord);
                // Only the first lastByte characters of record 4 are parsed as the id.
                playerId = Long.parseLong(idStr.substring(0, lastByte));

                try {
                    byte[] scoreRecord = rs.getRecord(3);
                    ByteArrayInputStream bais2 = new ByteArrayInputStream(scoreRecord);
                    DataInputStream dis2 = new DataInputStream(bais2);

                    // Names come first and scores second, matching the write order; scores are
                    // trimmed because submitScore parses them as integers.
                    for (int k = 0; k < names.length; k++) {
                        names[k] = "";
                        names[k] = dis2.readUTF();
                    }
                    for (int k = 0; k < scores.length; k++) {
                        scores[k] = "";
                        scores[k] = dis2.readUTF();
                        scores[k] = scores[k].trim();
                    }
                    bais2.close();
                    dis2.close();
                } catch (InvalidRecordIDException irie) {
                } catch (RecordStoreNotOpenException rsnoe) {
                } catch (RecordStoreException rse) {
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }

        for (i = 0; i < 5; i++) {
            System.out.println(scores[i]);
        }
    }

    /**
     * Begins the post-game flow: it drops any extra row, starts the loop thread, finds where the
     * score ranks and switches to name entry.
     */
    public final void submitScore(int gId, int playerScore) {
        page = 0;
        tick = 0;
        state = 0;
        // Running this first returns scores.length to 5, so the ranking search below only looks at
        // stored rows.
        trimList();
        gameId = gId;
        score = playerScore;
        playerName = "";
        running = true;
        (new Thread(this)).start();
        // The scan goes from the bottom row up and the last match wins, which gives the topmost
        // row the score beats. With scores 500,400,300,200,100 and a score of 350, insertIndex
        // goes 5, 4, 3, then rows 400 and 500 fail, so it ends at 3 and the score takes index 2; a
        // score of 50 leaves it at 6.
        insertIndex = scores.length + 1;
        for (int i = scores.length; i > 0; i--) {
            if (playerScore > Integer.parseInt(scores[i - 1].trim())) {
                insertIndex = i;
            }
        }
        state = 1;
        page = 0;
        uploadMode = true;
        // Equal scores do not count as beating a row because the test is strict.
        isNewEntry = insertIndex != (scores.length + 1);
        entrySaved = false;
        display.setCurrent(this);
    }

    /**
     * Opens the table for viewing only, so the state 0 action queries the server instead of
     * uploading; state is not changed here.
     */
    public final void startQuery(int gId) {
        gameId = gId;
        score = 0;
        page = 0;
        tick = 0;
        uploadMode = false;
        trimList();
        running = true;
        (new Thread(this)).start();
        display.setCurrent(this);
    }

    /**
     * Thread body: each pass paints the current state, handles the key stored since the last pass,
     * clears it and sleeps; it ends when running is set to false.
     */
    public final void run() {
        int prevState = 0;

        while (running) {
            tick++;
            // prevState is stored after the paint but before the switch, so a state change made in
            // one pass resets page at the start of the next pass.
            if (prevState != state) {
                page = 0;
            }
            // serviceRepaints blocks until paint has finished, so each frame shows the state as it
            // was before this pass handles input.
            repaint();
            serviceRepaints();
            prevState = state;

            switch (state) {
                case 0:
                    if ((gameAction == Canvas.UP || gameAction == Canvas.UP) && page > 0) {
                        page--;
                    }
                    // Last page index is (entryCount - 1) / pageSize; with pageSize 3, both 5 rows
                    // and 6 rows give 1, meaning pages 0 and 1.
                    if (gameAction == Canvas.DOWN && page < (entryCount - 1) / pageSize) {
                        page++;
                    }
                    // This key leaves the canvas: it stops the loop, removes the extra row and
                    // shows returnScreen.
                    if (keyCode == -7) {
                        running = false;
                        state = 0;
                        trimList();
                        display.setCurrent(returnScreen);
                    }
                    // The action key uploads when uploadMode is set; otherwise it queries, or
                    // shows the notice while firstRun is true.
                    if (gameAction == Canvas.FIRE || gameAction == 20 || keyCode == -6) {
                        if (uploadMode) {
                            state = 2;
                        } else if (!firstRun) {
                            state = 3;
                        } else {
                            state = 8;
                        }
                    }
                    break;

                // Name entry for a just-submitted score.
                case 1:
                    if (keyCode == -7) {
                        running = false;
                        state = 0;
                        display.setCurrent(returnScreen);
                    }
                    if (keyCode == -6) {
                        // With no name yet, confirming opens the name form instead of saving.
                        if (playerName == " " || playerName.length() == 0) {
                            showNameInput();
                        } else {
                            // A ranking score shifts the rows below it down one place, which drops
                            // the last row, then writes into insertIndex - 1 and rewrites records
                            // 1, 2, 3 and 5; the id in record 4 is left as it is.
                            if (isNewEntry) {
                                int i;
                                // With insertIndex 3 this copies index 3 to 4 and index 2 to 3,
                                // which frees index 2 for the new score.
                                for (i = names.length - 1; i >= insertIndex && !entrySaved; --i) {
                                    names[i] = names[i - 1];
                                    scores[i] = scores[i - 1];
                                }
                                names[insertIndex - 1] = playerName;
                                scores[insertIndex - 1] = new StringBuffer().append(score).toString();

                                try {
                                    RecordStore rs = RecordStore.openRecordStore("score", true);
                                    int numRecords = rs.getNumRecords();
                                    ByteArrayOutputStream baos1 = new ByteArrayOutputStream();
                                    DataOutputStream dos1 = new DataOutputStream(baos1);
                                    try {
                                        dos1.writeUTF(playerName);
                                        dos1.close();
                                        baos1.close();
                                        byte[] nameBytes = baos1.toByteArray();
                                        rs.setRecord(1, nameBytes, 0, nameBytes.length);
                                    } catch (IOException ioe) {
                                    }

                                    byte[] pinBytes = pin.getBytes();
                                    rs.setRecord(2, pinBytes, 0, pinBytes.length);

                                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                                    DataOutputStream dos2 = new DataOutputStream(baos2);
                                    try {
                                        for (i = 0; i < names.length; i++) {
                                            dos2.writeUTF(names[i]);
                                        }
                                        for (i = 0; i < names.length; i++) {
                                            dos2.writeUTF(scores[i]);
                                        }
                                        dos2.close();
                                        baos2.close();
                                        byte[] tableBytes = baos2.toByteArray();
                                        try {
                                            rs.setRecord(3, tableBytes, 0, tableBytes.length);
                                        } catch (RecordStoreNotOpenException rsnoe) {
                                        } catch (RecordStoreException rse) {
                                        }
                                    } catch (IOException ioe) {
                                    }

                                    byte[] lengths = new byte[(names.length * 2) + 3];
                                    lengths[0] = (byte)playerName.length();
                                    lengths[1] = (byte)pin.length();
                                    lengths[lengths.length - 1] = (byte)String.valueOf(playerId).length();
                                    for (int k = 0; k < names.length; k++) {
                                        lengths[k * 2 + 2] = (byte)names[k].length();
                                        lengths[k * 2 + 3] = (byte)scores[k].length();
                                    }
                                    rs.setRecord(5, lengths, 0, lengths.length);
                                    rs.closeRecordStore();
                                } catch (Exception ex) {
                                }
                            } else if (!entrySaved) {
                                entryCount++;
                                addName("\u4f60\u672c\u6b21\u79ef\u5206");
                                addScore(String.valueOf(score));
                            }
                            // After the name step, the flow moves on to phone entry (state 9).
                            entrySaved = true;
                            state = 9;
                        }
                    }
                    // The action key opens the name form even when a name is already set, so the
                    // name can be changed.
                    if (gameAction == Canvas.FIRE || gameAction == 20) {
                        showNameInput();
                    }
                    break;

                // Upload: the score is posted to uploadPath with its response ignored, and the
                // download is then posted to fetch the ranking.
                case 2:
                    boolean sendError = false;
                    // Field order is player id, game id, a fixed tag, score, name and pin, joined
                    // with underscores after a fixed prefix.
                    requestData = new StringBuffer("ZZ 0*SCO_").append(String.valueOf(playerId)).append("_").append(String.valueOf(gameId)).append("_").append("N7210").append("_").append(String.valueOf(score)).append("_").append(playerName).append("_").append(pin).toString();

                    try {
                        requestBody = new StringBuffer("phone=").append(String.valueOf(phoneNumber)).append("&str=").append(urlEncode(requestData)).toString();
                        httpPost(uploadPath, requestBody);
                    } catch (Exception ex1) {
                        sendError = true;
                    }

                    // If the upload fails, the message lines go into netLines and the download is
                    // not attempted.
                    if (sendError) {
                        netLines = new String[3];
                        netLines[0] = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
                        netLines[1] = "\u8bf7\u68c0\u67e5\u624b\u673a\u8bbe";
                        netLines[2] = "\u7f6e\uff0c\u7136\u540e\u518d\u8bd5\uff01";
                        state = 4;
                    } else {
                        boolean getError = false;
                        String responseData = "";

                        try {
                            // The same download body is used by state 3: form fields mc, score and
                            // gameid.
                            requestBody = new StringBuffer("mc=").append(String.valueOf(playerId)).append("&score=").append(String.valueOf(score)).append("&gameid=").append(String.valueOf(gameId)).toString();
                            responseData = httpPost(downloadPath, requestBody);
                        } catch (Exception ex2) {
                            getError = true;
                            ex2.printStackTrace();
                        }

                        if (getError) {
                            netLines = new String[3];
                            netLines[0] = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
                            netLines[1] = "\u8bf7\u68c0\u67e5\u624b\u673a\u8bbe";
                            netLines[2] = "\u7f6e\uff0c\u7136\u540e\u518d\u8bd5\uff01";
                            online = false;
                        } else {
                            // parseResponse runs while state is still 2, so it appends the
                            // player's rank row; clearing uploadMode makes the next action on the
                            // local table a query.
                            online = true;
                            parseResponse(responseData);
                            uploadMode = false;
                        }
                        state = 4;
                        // After an upload that reached the download step, firstRun is cleared so
                        // later views query the server directly.
                        firstRun = false;
                    }
                    break;

                // Query only: when parseResponse is called with state 3, it appends the best-score
                // and highest-rank row.
                case 3:
                    boolean downloadError = false;
                    String downloadData = "";

                    try {
                        requestBody = new StringBuffer("mc=").append(String.valueOf(playerId)).append("&score=").append(String.valueOf(score)).append("&gameid=").append(String.valueOf(gameId)).toString();
                        downloadData = httpPost(downloadPath, requestBody);
                    } catch (Exception ex3) {
                        downloadError = true;
                        ex3.printStackTrace();
                    }

                    if (downloadError) {
                        netLines = new String[3];
                        netLines[0] = "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25";
                        netLines[1] = "\u8bf7\u68c0\u67e5\u624b\u673a\u8bbe";
                        netLines[2] = "\u7f6e\uff0c\u7136\u540e\u518d\u8bd5\uff01";
                        online = false;
                        state = 4;
                    } else {
                        online = true;
                        parseResponse(downloadData);
                        state = 4;
                    }
                    break;

                // Online result view; this key goes back to the local table (state 0) without
                // leaving the canvas.
                case 4:
                    if (keyCode == -7) {
                        state = 0;
                        trimList();
                    }
                    if ((gameAction == Canvas.UP || gameAction == Canvas.UP) && page > 0) {
                        page--;
                    }
                    // There are netCount + 1 rows, so the last page index is netCount / pageSize;
                    // netCount 5 with pageSize 3 allows pages 0 and 1.
                    if ((gameAction == Canvas.DOWN || gameAction == Canvas.DOWN) && page < netCount / pageSize) {
                        page++;
                    }
                    break;

                // The notice shown while firstRun is true; any confirm key returns to the local
                // table.
                case 8:
                    if (gameAction == Canvas.FIRE || keyCode == -6 || gameAction == 20) {
                        state = 0;
                    }
                    break;

                // Phone entry: confirming with a number already stored returns to the table,
                // confirming without one opens the phone form, and the other key goes back to name
                // entry.
                case 9:
                    if (keyCode == -6) {
                        if (phoneNumber == "" || phoneNumber.length() == 0) {
                            showPhoneInput();
                        } else {
                            state = 0;
                        }
                    }
                    if (gameAction == Canvas.FIRE) {
                        showPhoneInput();
                    }
                    if (keyCode == -7) {
                        state = 1;
                    }
                    break;

                default:
                    break;
            }
            // Clearing both fields makes sure a single press is handled in one pass only.
            gameAction = 0;
            keyCode = 0;

            try {
                // About ten passes per second; this delay also sets how fast the arrows move and
                // how quickly keys are read.
                Thread.sleep(100L);
            } catch (Exception ex4) {
            }
        }

        running = false;
    }

    /**
     * Draws only from fields; all data for each state is prepared by run, parseResponse and the
     * constructor.
     */
    public final void paint(Graphics g) {
        g.setColor(0x8396C3);
        // Fills 20 px past the bottom edge as well as the visible area.
        g.fillRect(0, 0, width, height + 20);
        g.setColor(0);

        String btnText;
        int btnX;
        int btnY;

        switch (state) {
            case 0:
                g.setColor(highlightColor);
                g.drawString("\u672c\u5730\u79ef\u5206\u699c", width / 2, 4, Graphics.HCENTER | Graphics.TOP);

                // Draws up to pageSize rows from index page * pageSize, stopping at entryCount;
                // the row on the page is i - page * pageSize, so row 1 starts at y = 32 + 40 = 72.
                for (int i = page * pageSize; i < entryCount && i < page * pageSize + pageSize; i++) {
                    g.setColor(highlightColor);
                    g.fillRect(5, 32 + (i - page * pageSize) * rowHeight, width - 10, rowHeight - 4);
                    g.setColor(0x122C71);
                    g.drawRect(5, 32 + (i - page * pageSize) * rowHeight, width - 10, rowHeight - 4);
                    g.setColor(0);
                    // Index 5 is the appended current-score row, so it is drawn without a rank
                    // number.
                    if (i != 5) {
                        g.drawString(new StringBuffer().append(i + 1).toString(), 8, 39 + (i - page * pageSize) * rowHeight, Graphics.LEFT | Graphics.TOP);
                    }
                    g.setColor(0);
                    // The name is centred in the top half of the box and the score starts
                    // rowHeight / 2 lower, in the bottom half.
                    g.drawString(names[i], width / 2 + 7, 34 + (i - page * pageSize) * rowHeight, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(scores[i], width / 2 + 7, 32 + rowHeight / 2 + (i - page * pageSize) * rowHeight, Graphics.HCENTER | Graphics.TOP);
                }

                // Up and down arrows appear only when there are pages above or below, and tick % 3
                // makes them move by up to 2 px.
                if (page > 0) {
                    HighScoreCanvas.drawArrow(width / 2, 23 + tick % 3, g, true);
                }
                if (page < (entryCount - 1) / pageSize) {
                    // The down arrow sits below the last row slot; with pageSize 3 its tip is at
                    // 156 - tick % 3.
                    HighScoreCanvas.drawArrow(width / 2, 20 + pageSize * 40 + 16 - tick % 3, g, false);
                }

                // Only the left button's label depends on uploadMode; its position is the same in
                // both cases.
                if (uploadMode) {
                    btnText = "\u4e0a\u4f20";
                    btnX = 20;
                    btnY = height - 22;
                } else {
                    btnText = "\u67e5\u770b";
                    btnX = 20;
                    btnY = height - 22;
                }
                HighScoreCanvas.drawButton(btnX, btnY, btnText, g);

                btnText = "\u8fd4\u56de";
                btnX = width - 20;
                btnY = height - 22;
                HighScoreCanvas.drawButton(btnX, btnY, btnText, g);
                break;

            // States 1 and 9 share one layout: the text box shows phoneNumber in state 9 and
            // playerName in state 1.
            case 1:
            case 9:
                if (state == 9) {
                    g.drawString("\u8bf7\u8f93\u5165", 20, 10, Graphics.LEFT | Graphics.TOP);
                    g.drawString("\u624b\u673a\u53f7\u7801:", 20, 30, Graphics.LEFT | Graphics.TOP);
                } else {
                    g.drawString("\u4f60\u7684\u79ef\u5206:", 20, 10, Graphics.LEFT | Graphics.TOP);
                    // The score is right-aligned by hand, with x = width - stringWidth - 15.
                    g.drawString(" " + score, width - font.stringWidth(String.valueOf(score)) - 15, 10 + font.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
                    g.drawString("\u8bf7\u8f93\u5165\u59d3\u540d:", 20, 30 + font.getHeight() + 2, Graphics.LEFT | Graphics.TOP);
                }

                btnText = "\u786e\u5b9a";
                btnX = 25;
                btnY = height - 22;
                HighScoreCanvas.drawButton(btnX, btnY, btnText, g);

                btnText = "\u8fd4\u56de";
                btnX = width - 20;
                btnY = height - 22;
                HighScoreCanvas.drawButton(btnX, btnY, btnText, g);

                g.setColor(0xF8F8F8);
                g.fillRect(5, 50 + font.getHeight() + 2, width - 10, 20);
                g.setColor(0);
                if (state == 9) {
                    g.drawString(phoneNumber, width / 2, 50 + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.drawString(playerName, width / 2, 50 + font.getHeight() + 2, Graphics.HCENTER | Graphics.TOP);
                }
                break;

            // state - 2 picks the message: index 0 while uploading and 1 while querying.
            case 2:
            case 3:
                g.setColor(0);
                String[] messages = {"\u6b63\u5728\u4e0a\u4f20\u6210\u7ee9", "\u6b63\u5728\u67e5\u8be2\u9ad8\u5206"};
                g.drawString(messages[state - 2], width / 2, height / 2 - 30, Graphics.HCENTER | Graphics.TOP);
                g.drawString("\u8bf7\u7a0d\u5019.....", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
                break;

            case 4:
                if (!online) {
                    for (int i = 0; i < netLines.length; i++) {
                        g.drawString(netLines[i], width / 2 + offsetX, height / 2 - 50 + i * 20, Graphics.HCENTER | Graphics.TOP);
                    }
                } else {
                    g.setColor(highlightColor);
                    g.drawString("\u7f51\u7edc\u79ef\u5206\u699c", width / 2, 4, Graphics.HCENTER | Graphics.TOP);
                    // The flag is set and written to the "lxx" store on every repaint that shows
                    // the online board, not only the first one.
                    onlineBoardSeen = true;
                    HighScoreCanvas.saveOnlineBoardSeen();

                    // Rows 0..netCount, each taking three consecutive netLines entries; row 2 uses
                    // entries 6, 7 and 8.
                    for (int i = page * pageSize; i < netCount + 1 && i < page * pageSize + pageSize; i++) {
                        g.setColor(highlightColor);
                        g.fillRect(5, 32 + (i - page * pageSize) * rowHeight, width - 10, rowHeight - 4);
                        g.setColor(0x122C71);
                        g.drawRect(5, 32 + (i - page * pageSize) * rowHeight, width - 10, rowHeight - 4);
                        g.setColor(0);
                        // The first entry of each triple is drawn at the left, where the local
                        // table draws its rank number.
                        g.drawString(netLines[i * 3], 8 + offsetX, 39 + (i - page * pageSize) * rowHeight, Graphics.LEFT | Graphics.TOP);
                        g.setColor(0);
                        g.drawString(netLines[i * 3 + 1], width / 2 + 7 + offsetX, 34 + (i - page * pageSize) * rowHeight, Graphics.HCENTER | Graphics.TOP);
                        g.drawString(netLines[i * 3 + 2], width / 2 + 7 + offsetX, 32 + rowHeight / 2 + (i - page * pageSize) * rowHeight, Graphics.HCENTER | Graphics.TOP);
                    }

                    if (page > 0) {
                        HighScoreCanvas.drawArrow(width / 2, 23 + tick % 3, g, true);
                    }
                    if (page < netCount / pageSize) {
                        HighScoreCanvas.drawArrow(width / 2, 20 + pageSize * 40 + 16 - tick % 3, g, false);
                    }
                }

                btnText = "\u8fd4\u56de";
                btnX = width - 20;
                btnY = height - 22;
                HighScoreCanvas.drawButton(btnX, btnY, btnText, g);
                break;

            case 8:
                g.setColor(0);
                g.drawString("\u4f60\u6ca1\u6709\u4e0a\u4f20", width / 2, height / 2 - 30, Graphics.HCENTER | Graphics.TOP);
                g.drawString("\u8fc7\u8bb0\u5f55", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);

                btnText = "\u786e\u5b9a";
                btnX = 20;
                btnY = height - 22;
                HighScoreCanvas.drawButton(btnX, btnY, btnText, g);
                break;
        }

        g.setColor(0x122C71);
        g.drawRect(0, 0, width - 1, height - 1);
        g.drawRect(1, 1, width - 3, height - 3);
        g.setClip(0, 0, 176, 208);
        g.setColor(16711680);
    }

    /**
     * Only records the key; run acts on it in its next pass, and a second press before then
     * replaces the first.
     */
    public final void keyPressed(int keyCode) {
        this.keyCode = keyCode;
        gameAction = getGameAction(keyCode);
    }

    /**
     * Returns a copy one element longer with newName at the end; five names become six with
     * newName at index 5.
     */
    private void addName(String newName) {
        int len = names.length + 1;
        String[] newNames = new String[len];
        String[] nameArray = new String[]{newName};
        System.arraycopy(names, 0, newNames, 0, len - 1);
        System.arraycopy(nameArray, 0, newNames, len - 1, 1);
        names = new String[len];
        System.arraycopy(newNames, 0, names, 0, len);
    }

    /**
     * Same growth as addName, applied to scores, so the two arrays keep the same length.
     */
    private void addScore(String newScore) {
        int len = scores.length + 1;
        String[] newScores = new String[len];
        String[] scoreArray = new String[]{newScore};
        System.arraycopy(scores, 0, newScores, 0, len - 1);
        System.arraycopy(scoreArray, 0, newScores, len - 1, 1);
        scores = new String[len];
        System.arraycopy(newScores, 0, scores, 0, len);
    }

    /**
     * Drops the last name by copying the first length - 1 entries into a new array.
     */
    private void removeLastName() {
        int len = names.length - 1;
        String[] newNames = new String[len];
        System.arraycopy(names, 0, newNames, 0, len);
        names = new String[len];
        System.arraycopy(newNames, 0, names, 0, len);
    }

    /**
     * Drops the last score, matching removeLastName.
     */
    private void removeLastScore() {
        int len = scores.length - 1;
        String[] newScores = new String[len];
        System.arraycopy(scores, 0, newScores, 0, len);
        scores = new String[len];
        System.arraycopy(newScores, 0, scores, 0, len);
    }

    /**
     * Removes at most one extra row per call, keeping entryCount and both array lengths equal.
     */
    private void trimList() {
        if (entryCount > 5) {
            entryCount--;
            removeLastName();
            removeLastScore();
        }
    }

    /**
     * Posts params as the body to the given path and returns the whole response decoded as UTF-8;
     * an IOException reaches run, which shows the error message, and the finally block closes
     * whatever was opened.
     */
    private String httpPost(String filename, String params) throws IOException {
        HttpConnection connection = null;
        OutputStream os = null;
        InputStream is = null;

        try {
            // The alternative route connects to a fixed address and names the real host in an
            // X-Online-Host header.
            if (useLocalServer) {
                String url = new StringBuffer("http://10.0.0.172:80").append(filename).toString();
                connection = (HttpConnection)Connector.open(url);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("X-Online-Host", "www.scoreserver.example:80");
            } else {
                String url = new StringBuffer("http://www.scoreserver.example:80").append(filename).toString();
                connection = (HttpConnection)Connector.open(url);
                connection.setRequestMethod("POST");
            }

            // This content type matches the name=value&name=value bodies built in run.
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Connection", "close");
            connection.setRequestProperty("Pragma", "no-cache");

            debugStatus[2] = "2";
            if (connection == null) {
                debugStatus[2] = "1";
            }

            // Writing starts the request body; the request is completed when openInputStream is
            // called below.
            os = connection.openOutputStream();
            debugStatus[3] = "3";
            os.write(params.getBytes());
            debugStatus[4] = "4";

            debugStatus[2] = "2";
            if (connection == null) {
                debugStatus[2] = "1";
            }

            is = connection.openInputStream();
            debugStatus[4] = "5";

            if (state == 6 && state == 2) {
                return " ";
            }

            ByteArrayOutputStream responseBuffer = new ByteArrayOutputStream();
            int data;
            // The whole body is buffered byte by byte and decoded in one step, so a multi-byte
            // UTF-8 character is never cut between reads.
            while ((data = is.read()) != -1) {
                responseBuffer.write(data);
            }

            byte[] responseBytes = responseBuffer.toByteArray();

            return new String(responseBytes, 0, responseBytes.length, "UTF-8");
        } finally {
            // Output, then input, then the connection are closed, each only if it was opened
            // before a failure.
            if (os != null) {
                os.close();
            }
            if (is != null) {
                is.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Handles OK and cancel for whichever form commandMode names; the canvas comes back only when
     * the input is accepted or cancelled, and the run loop then continues in its current state.
     */
    public final void commandAction(Command cmd, Displayable displayable) {
        boolean valid = false;

        switch (commandMode) {
            case 1:
                if (cmd == okCommand) {
                    // A rejected name leaves the form on screen behind the alert, and playerName
                    // stays unchanged.
                    if (validateName()) {
                        valid = true;
                        playerName = nameField.getString().trim();
                    }
                } else if (cmd == cancelCommand) {
                    valid = true;
                }
                break;
            case 2:
                if (cmd == okCommand) {
                    valid = true;
                    // The phone number is taken as entered, with no check beyond the numeric
                    // field's own limits.
                    phoneNumber = phoneField.getString();
                } else if (cmd == cancelCommand) {
                    valid = true;
                }
                break;
        }

        if (valid) {
            display.setCurrent(this);
            form = null;
        }
    }

    /**
     * Counts printable ASCII from '!' to '~' as 1 and any other character, spaces included, as 2,
     * and allows a total of up to 8.
     */
    private boolean validateName() {
        boolean valid = true;
        String name = nameField.getString();
        int len = 0;

        if (name.length() == 0) {
            valid = false;
        }

        // "abc" counts 3 and passes; four non-ASCII characters count 8 and pass, while five count
        // 10 and fail.
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (c >= '!' && c <= '~') {
                ++len;
            } else {
                len += 2;
            }
        }

        if (len > 8) {
            valid = false;
        }

        // The alert shows for 2000 ms and then gives way to the form that was on screen.
        if (!valid) {
            Alert alert = new Alert("\u9519\u8bef\uff01", "\u7528\u6237\u540d\u82f1\u6587\u6570\u5b57\u4e0d\u8d85\u8fc78\u4e2a\u5b57\u7b26\uff0c\u4e2d\u6587\u4e0d\u8d85\u8fc74\u4e2a\u5b57\u7b26\uff0c\u8bf7\u6b63\u786e\u8f93\u5165\u60a8\u7684\u7528\u6237\u540d\uff0c\u7136\u540e\u518d\u8bd5\uff01", null, null);
            alert.setTimeout(2000);
            display.setCurrent(alert);
        }
        return valid;
    }

    /**
     * The field is pre-filled with the current name and limited to 8 characters; commandMode 1
     * sends OK to the name branch.
     */
    private void showNameInput() {
        nameField = new TextField("\u59d3\u540d:", playerName, 8, TextField.ANY);
        form = new Form("\u8f93\u5165\u59d3\u540d");
        form.append(nameField);
        form.append("\u59d3\u540d\u662f\u7531\u82f1\u6587\u5b57\u7b26\u548c\u6570\u5b57\u6216\u4e2d\u6587\u7ec4\u6210\uff0c\u82f1\u6587\u6570\u5b57\u4e0d\u8d85\u8fc78\u4e2a\u5b57\u7b26\uff0c\u4e2d\u6587\u4e0d\u8d85\u8fc74\u4e2a\u5b57\u7b26\u3002\n");
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        commandMode = 1;
        display.setCurrent(form);
        form.setCommandListener(this);
    }

    /**
     * A numeric field limited to 11 characters and pre-filled with the stored number; commandMode
     * 2 sends OK to the phone branch.
     */
    private void showPhoneInput() {
        phoneField = new TextField("\u624b\u673a\u53f7\u7801:", phoneNumber, 11, TextField.NUMERIC);
        form = new Form("\u8f93\u5165\u624b\u673a\u53f7\u7801");
        form.append(phoneField);
        form.append("\u624b\u673a\u53f7\u7801\u662f\u7531\u6570\u5b57\u7ec4\u6210\uff0c\u4e0d\u8d85\u8fc711\u4e2a\u5b57\u7b26\u3002\n");
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        commandMode = 2;
        display.setCurrent(form);
        form.setCommandListener(this);
    }

    /**
     * Four rows of width 1, 3, 3 and 5 px: the up arrow has its tip at y and widens downward, and
     * the down arrow mirrors it upward from y.
     */
    private static void drawArrow(int x, int y, Graphics g, boolean up) {
        if (up) {
            g.fillRect(x, y, 1, 1);
            g.fillRect(x - 1, y + 1, 3, 1);
            g.fillRect(x - 1, y + 2, 3, 1);
            g.fillRect(x - 2, y + 3, 5, 1);
        } else {
            g.fillRect(x, y, 1, 1);
            g.fillRect(x - 1, y - 1, 3, 1);
            g.fillRect(x - 1, y - 2, 3, 1);
            g.fillRect(x - 2, y - 3, 5, 1);
        }
    }

    /**
     * A 34 x 20 box centred on x, with the white outline drawn one pixel higher than the fill and
     * the label top-centred at y.
     */
    private static void drawButton(int x, int y, String text, Graphics g) {
        g.setColor(0x122C71);
        g.fillRect(x - 17, y - 1, 34, 20);
        g.setColor(0xFFFFFF);
        g.drawRect(x - 17, y - 2, 34, 20);
        g.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
    }

    /**
     * Scans the response one character at a time: the text before the third ':' fills bestScore,
     * highestRank and myRank, and the text after it is split on '|' into netLines triples; an
     * extra row is then added depending on state.
     */
    private void parseResponse(String response) {
        char[] chars = response.toCharArray();
        int field = 0;
        int separator = 0;
        String bestScore = "";
        String highestRank = "";
        String myRank = "";
        String remaining = "";
        boolean skipFlag = false;
        int i = 0;

        // A 'P' or 'R' followed two characters later by ':' skips those three characters; the 'P'
        // form also sets skipFlag, which stops text from being collected after the third ':'.
        while (i < chars.length) {
            if (i + 2 < chars.length && chars[i] == 'P' && chars[i + 2] == ':') {
                skipFlag = true;
                i += 3;
            }
            if (i + 2 < chars.length && chars[i] == 'R' && chars[i + 2] == ':') {
                i += 3;
            }
            if (i >= chars.length) {
                break;
            }
            // Colons advance field up to 3; the third colon itself is skipped so it is not
            // collected.
            if (chars[i] == ':' && field < 3) {
                field++;
                if (field == 3) {
                    i++;
                }
            }
            if (i >= chars.length) {
                break;
            }
            // Pipes advance separator; together with field they pick which of the three strings a
            // character is appended to.
            if (chars[i] == '|') {
                separator++;
            }

            // Characters in the set | : P T \n \r are never added to the three strings.
            if (chars[i] != '|' && chars[i] != ':' && chars[i] != 'P' && chars[i] != 'T' && chars[i] != '\n' && chars[i] != '\r') {
                if (field == 1 && separator == 1) {
                    bestScore = bestScore + chars[i];
                }
                if (field == 2 && separator == 1) {
                    highestRank = highestRank + chars[i];
                }
                if (field == 2 && separator == 2) {
                    myRank = myRank + chars[i];
                }
            }

            // After the third colon, every character except line breaks is kept, pipes included,
            // so the split below can use them.
            if (!skipFlag && field == 3) {
                if (chars[i] != '\n' && chars[i] != '\r') {
                    remaining = remaining + chars[i];
                }
            }
            ++i;
        }

        // 20 slots hold at most 5 server rows plus one appended row, 6 * 3 = 18 entries.
        netLines = new String[maxEntries * 4];
        if (remaining.length() != 0) {
            int pipePos = remaining.indexOf(124);
            // Each piece before a '|' becomes one entry, and text after the last '|' is dropped.
            // For "1|A|90|2|B|80|" the loop fills six entries and breaks with i = 5, so netCount =
            // 5 / 3 = 1, which is two rows.
            for (i = 0; pipePos != -1 && pipePos < remaining.length() && i < netLines.length; i++) {
                netLines[i] = remaining.substring(0, pipePos);
                remaining = remaining.substring(pipePos + 1);
                pipePos = remaining.indexOf(124);
                if (pipePos == -1) break;
            }
            // netCount is capped at maxEntries - 1 = 4, so the row appended below is at most index
            // 5, entries 15 to 17.
            netCount = i / 3;
            if (netCount > maxEntries - 1) {
                netCount = maxEntries - 1;
            }

            // After an upload, the extra row shows the rank taken from myRank.
            if (state == 2) {
                netCount++;
                netLines[netCount * 3] = "";
                netLines[netCount * 3 + 1] = "\u60a8\u7684\u6392\u540d\uff1a";
                netLines[netCount * 3 + 2] = new StringBuffer("\u7b2c ").append(myRank).toString();
            }
            // After a query, the extra row shows bestScore and highestRank.
            if (state == 3) {
                netCount++;
                netLines[netCount * 3] = "";
                netLines[netCount * 3 + 1] = new StringBuffer("\u60a8\u7684\u6700\u9ad8\u5206:").append(bestScore).toString();
                netLines[netCount * 3 + 2] = new StringBuffer("\u6700\u9ad8\u7f51\u7edc\u6392\u540d:").append(highestRank).toString();
            }
        } else {
            // An empty result becomes a single message row at index 0, with netCount 0.
            netCount = 0;
            netLines[0] = " ";
            netLines[1] = "\u76ee\u524d\u6ca1\u6709\u73a9\u5bb6";
            netLines[2] = "\u4e0a\u4f20\u8fc7\u6210\u7ee9.";
        }

        bestScore.substring(0);
        highestRank.substring(0);
        myRank.substring(0);
    }

    /** Form-encodes a value: UTF-8 bytes, letters, digits and -_.* as they are, the rest as %XX. */
    private static String urlEncode(String value) throws IOException {
        // Each UTF-8 byte is handled on its own, so one non-ASCII character turns into several %XX
        // groups, and a space becomes "%20".
        byte[] bytes = value.getBytes("UTF-8");
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking turns negative bytes into 128..255, so b >> 4 selects a valid hex digit;
            // byte -61 becomes 195 and is written as "%C3".
            int b = bytes[i] & 0xFF;
            if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '*') {
                encoded.append((char) b);
            } else {
                encoded.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
            }
        }
        return encoded.toString();
    }

    /**
     * Reads the seen flag from record 1 of the "lxx" store: a first byte of 0 means seen; any
     * error leaves the flag unchanged.
     */
    private static void loadOnlineBoardSeen() {
        try {
            RecordStore rs = RecordStore.openRecordStore("lxx", true);
            int recordCount = rs.getNumRecords();

            // A new store gets record 1 as [1, 1], meaning not seen, which saveOnlineBoardSeen
            // later overwrites by id.
            if (recordCount <= 0) {
                byte[] data = new byte[2];
                data[0] = 1;
                data[1] = 1;
                rs.addRecord(data, 0, data.length);
            } else {
                byte[] flag = rs.getRecord(1);
                if (flag[0] == 0) {
                    onlineBoardSeen = true;
                }
            }
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Overwrites record 1 of "lxx" with the current flag; setRecord needs the record that
     * loadOnlineBoardSeen created, and any failure is ignored.
     */
    private static void saveOnlineBoardSeen() {
        try {
            RecordStore rs = RecordStore.openRecordStore("lxx", true);
            byte[] data = new byte[2];
            // Stored inverted: 0 means the board has been seen and 1 means it has not.
            data[0] = (byte)(onlineBoardSeen ? 0 : 1);
            data[1] = 0;
            rs.setRecord(1, data, 0, data.length);
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }
}
