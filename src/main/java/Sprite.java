/*
 * Holds one animated sprite parsed from a stream: crop rectangles into shared sheet images, frames
 * built from those rectangles, and sequences of timed steps that each show one frame at an offset.
 * Playback state (current sequence, step, tick, repeats left, mode and hidden flag) is changed by
 * play and advance and read by draw. Part images come from SpriteLoader.images by the index stored
 * in each frame part, so SpriteLoader.loadImages must fill them before drawing. Flip bits (1
 * horizontal, 2 vertical) from the sequence, the step and each part are combined by XOR.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

	/**
	 * Each entry is the source x, y, width and height of a region in a sheet image.
	 */
	public short cropRects[][];
	public short frameSizes[][];
	/**
	 * frames[f][p] holds the image index, crop rect index, flip bits, and x and y of part p within
	 * frame f.
	 */
	public short frames[][][];
	/**
	 * sequences[s][t] holds x and y relative to the base, duration in ticks, flip bits and the
	 * frame index of step t.
	 */
	public short sequences[][][];
	public int sequenceIndex[];
	public short sequenceModes[];
	public int width;
	public int height;
	public static int LOOP_MODE = 2;
	public static int HOLD_MODE = 3;
	public int currentSequence;
	public int frameIndex;
	public int repeatsLeft;
	public int playMode;
	public int frameTick;
	public boolean hidden;
	
	public Sprite()
	{
		repeatsLeft = 1;
		playMode = LOOP_MODE;
		hidden = false;
	}

	/**
	 * Reads three little-endian tables in order (crop rects, frames, sequences), each led by a
	 * 16-bit count; the stream is left after the last sequence.
	 */
	public Sprite(byte imageTable[][], InputStream is, int baseX, int baseY, int spriteWidth, int spriteHeight)
	{
		repeatsLeft = 1;
		playMode = LOOP_MODE;
		hidden = false;
		width = spriteWidth;
		height = spriteHeight;
        final byte idBytes[] = new byte[16];
		int size = SpriteLoader.readShort(is);
		cropRects = new short[size][];
		for(int k = 0; k < size; k++)
		{
			cropRects[k] = new short[4];
			cropRects[k][0] = SpriteLoader.readShort(is);
			cropRects[k][1] = SpriteLoader.readShort(is);
			cropRects[k][2] = SpriteLoader.readShort(is);
			cropRects[k][3] = SpriteLoader.readShort(is);
		}

		size = SpriteLoader.readShort(is);
		frames = new short[size][][];
		frameSizes = new short[size][];
		for(int k = 0; k < size; k++)
		{
			int len = SpriteLoader.readShort(is);
			frameSizes[k] = new short[2];
			frameSizes[k][0] = SpriteLoader.readShort(is);
			frameSizes[k][1] = SpriteLoader.readShort(is);
			frames[k] = new short[len][];
			for(int j = 0; j < len; j++)
			{
				frames[k][j] = new short[5];
				try
				{
					// The first id byte is ignored and the second is matched against the first
					// column of imageTable; an id with no match falls back to image 0.
					is.read(idBytes, 0, 2);
				} catch(Exception ex) {}
				int imageIndex = 0;
				for(int f = 0; f < imageTable.length; f++) {
					if(imageTable[f][0] == idBytes[1])
					{
						imageIndex = imageTable[f][1];
						break;
					}
				}

				// imageTable holds the index as a signed byte; masking with 0xff reads it back as
				// 0 to 255.
				frames[k][j][0] = (short)(imageIndex & 0xff);
				frames[k][j][1] = SpriteLoader.readShort(is);
				// Only the two low bits are kept, as flip flags.
				frames[k][j][2] = (short)(SpriteLoader.readShort(is) & 3);
				frames[k][j][3] = SpriteLoader.readShort(is);
				frames[k][j][4] = SpriteLoader.readShort(is);
			}

		}

		size = SpriteLoader.readShort(is);
		sequences = new short[size][][];
		sequenceIndex = new int[size];
		sequenceModes = new short[size];
		for(int k = 0; k < size; k++)
		{
			sequenceIndex[k] = k;
			int len = SpriteLoader.readShort(is);
			sequenceModes[k] = (short)(SpriteLoader.readShort(is) & 3);
			sequences[k] = new short[len][];
			for(int j = 0; j < len; j++)
			{
				sequences[k][j] = new short[5];
				// Step offsets are stored relative to the base point read by SpriteLoader.
				sequences[k][j][0] = (short)(SpriteLoader.readShort(is) - baseX);
				sequences[k][j][1] = (short)(SpriteLoader.readShort(is) - baseY);
				sequences[k][j][2] = SpriteLoader.readShort(is);
				sequences[k][j][3] = (short)(SpriteLoader.readShort(is) & 3);
				sequences[k][j][4] = SpriteLoader.readShort(is);
			}

		}

		
	}

	/**
	 * Here sequence is a frame index, because draw passes the current step's frame, and trans is
	 * the sequence's flip bits.
	 */
	private void drawSequenceFrame(int x, int y, int sequence, Graphics g, int trans)
	{
        DirectGraphics dg = DirectUtils.getDirectGraphics(g);
        
		int cx = x;
		int cy = y;
		// Mirrors the step offset inside the sprite box; e.g. with a horizontal flip, box width
		// 40, offset 5 and frame width 10 give x + 40 - 5 - 10 = x + 25.
		switch(trans)
		{
			default:
				break;

			case 0:
				cx += sequences[currentSequence][frameIndex][0];
				cy += sequences[currentSequence][frameIndex][1];
				break;

			case 1:
				cx = (x + width) - sequences[currentSequence][frameIndex][0] - frameSizes[sequences[currentSequence][frameIndex][4]][0];
				cy += sequences[currentSequence][frameIndex][1];
				break;

			case 2:
				cx += sequences[currentSequence][frameIndex][0];
				cy = (y  + height) -  sequences[currentSequence][frameIndex][1] - frameSizes[sequences[currentSequence][frameIndex][4]][1];
				break;

			case 3:
				cx = (x + width) - sequences[currentSequence][frameIndex][0] - frameSizes[sequences[currentSequence][frameIndex][4]][0];
				cy = (y + height) - sequences[currentSequence][frameIndex][1] - frameSizes[sequences[currentSequence][frameIndex][4]][1];
				break;
		}
		// trans now joins the sequence and step flips for the per-part draw; part positions inside
		// the frame are mirrored by the step flip alone.
		trans ^= sequences[currentSequence][frameIndex][3];
		short stepFlip = sequences[currentSequence][frameIndex][3];
		for(int k = 0; k < frames[sequence].length; k++)
		{
			int fx = 0;
			int fy = 0;
			switch(stepFlip)
			{
				default:
					break;

				case 0:
					fx = cx + frames[sequence][k][3];
					fy = cy + frames[sequence][k][4];
					break;

				case 1:
					fx = (cx + frameSizes[sequence][0]) - frames[sequence][k][3] - cropRects[frames[sequence][k][1]][2];
					fy = cy + frames[sequence][k][4];
					break;

				case 2:
					fx = cx + frames[sequence][k][3];
					fy = (cy + frameSizes[sequence][1]) - frames[sequence][k][4] - cropRects[frames[sequence][k][1]][3];
					break;

				case 3:
					fx = (cx + frameSizes[sequence][0]) - frames[sequence][k][3] - cropRects[frames[sequence][k][1]][2];
					fy = (cy + frameSizes[sequence][1]) - frames[sequence][k][4] - cropRects[frames[sequence][k][1]][3];
					break;
			}
			// The part's image index selects from SpriteLoader.images.
			Image img = (Image)SpriteLoader.images.elementAt(frames[sequence][k][0]);
			// The final flip is the sequence, step and part flips XORed; 3 (both axes) is drawn as
			// a 180-degree rotation.
			switch(trans ^ frames[sequence][k][2])
			{
				case 0:
					// The clip becomes the part's crop size at fx, fy, replacing any earlier clip,
					// so only the crop region of the sheet shows.
					g.setClip(fx, fy, cropRects[frames[sequence][k][1]][2], cropRects[frames[sequence][k][1]][3]);
					g.drawImage(img, fx - cropRects[frames[sequence][k][1]][0], fy - cropRects[frames[sequence][k][1]][1], Graphics.TOP | Graphics.LEFT);
					break;

				case 1:
					g.setClip(fx, fy, cropRects[frames[sequence][k][1]][2], cropRects[frames[sequence][k][1]][3]);
					// The clip is not restored afterwards.
					dg.drawImage(img, fx - (img.getWidth() - cropRects[frames[sequence][k][1]][0] - cropRects[frames[sequence][k][1]][2]), fy - cropRects[frames[sequence][k][1]][1], Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_HORIZONTAL);
					break;

				case 2:
					g.setClip(fx, fy, cropRects[frames[sequence][k][1]][2], cropRects[frames[sequence][k][1]][3]);
					dg.drawImage(img, fx - cropRects[frames[sequence][k][1]][0], fy - (img.getHeight() - cropRects[frames[sequence][k][1]][1] - cropRects[frames[sequence][k][1]][3]), Graphics.TOP | Graphics.LEFT, DirectGraphics.FLIP_VERTICAL);
					break;

				case 3:
					g.setClip(fx, fy, cropRects[frames[sequence][k][1]][2], cropRects[frames[sequence][k][1]][3]);
					dg.drawImage(img, fx - (img.getWidth() - cropRects[frames[sequence][k][1]][0] - cropRects[frames[sequence][k][1]][2]), fy - (img.getHeight() - cropRects[frames[sequence][k][1]][1] - cropRects[frames[sequence][k][1]][3]), Graphics.TOP | Graphics.LEFT, DirectGraphics.ROTATE_180);
					break;
			}
		}

	}

	/**
	 * Hidden sprites draw nothing; otherwise the current step is drawn at x, y.
	 */
	public final void draw(int x, int y, Graphics g)
	{
		if(!hidden)
			drawSequenceFrame(x, y, sequences[currentSequence][frameIndex][4], g, sequenceModes[currentSequence]);
	}

	/**
	 * Moves one tick on; a step with duration d shows for d calls (at least one), e.g. for d = 3
	 * the tick goes 0 to 1, 1 to 2, then the next step starts. A repeatsLeft of 0 freezes the
	 * sprite.
	 */
	public final void advance()
	{
		if(repeatsLeft == 0)
			return;
		if(sequences[currentSequence][frameIndex][2] > frameTick + 1)
		{
			frameTick++;
			return;
		}
		frameTick = 0;
		if(sequences[currentSequence].length - 1 > frameIndex)
		{
			frameIndex++;
			return;
		}
		// At the end of a sequence, loop mode restarts it and keeps its repeats; other modes
		// restart until the repeats run out, and hold mode then stops drawing.
		if(playMode == LOOP_MODE)
		{
			frameIndex = 0;
			return;
		}
		repeatsLeft--;
		if(repeatsLeft != 0)
		{
			frameIndex = 0;
			return;
		}
		if(playMode == HOLD_MODE)
			hidden = true;
	}

	/**
	 * Calls for the sequence already playing with repeats left are ignored, so play can be called
	 * every frame without restarting; otherwise all playback state is reset.
	 */
	private void setSequence(int sequence, int repeatMode, int repeats)
	{
		if(sequence == currentSequence && repeatsLeft != 0)
		{
			return;
		} else
		{
			hidden = false;
			repeatsLeft = repeats;
			playMode = repeatMode;
			currentSequence = sequence;
			frameIndex = 0;
			frameTick = 0;
			return;
		}
	}

	/**
	 * Loop mode never decrements the repeat count of 1, so it serves only for setSequence's check.
	 */
	public final void play(int sequenceId)
	{
		setSequence(sequenceId, LOOP_MODE, 1);
	}

}
