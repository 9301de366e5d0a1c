import com.nokia.mid.ui.FullCanvas;
import java.util.Random;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class TennisCanvas extends FullCanvas implements Runnable {
	
	public Image teamImage;
	public int score = 0;
	public boolean flag = true;
	private static Graphics grap;
	public ResourcePack resRole = new ResourcePack((byte) 0);
	public int originX;
	public int originY;
	public int screenWidth = 176;
	public int screenHeight = 208;
	public Player musicPlayer;
	public Sprite actionDataA;
	public Sprite actionDataB;
	public static int[]	courtSize = { 80, 42, 55, 43, 16, 145, 70 };
	public static int[][] arrPlayers = new int[4][3];
	public static int[][] rectTable = new int[9][4];
	public static int[][] CoachRole = new int[2][10];
	public static int R_STAND = 1;
	public static Image sec_png;
	public static Image small_png;
	public short[][] StartRect;
	public short[][] number;
	public short[][] BallRect;
	public short[][] Ball;
	public short[][] Tennis;
	public static boolean pause = false;
	public static int HT = 1;
	public static int ST = 7;
	public static int[] digits = new int[3];
	public static int cellWidth = 24;
	public static int cellHeight = 24;
	public static int gap = 30;
	public static int gapY = 30;
	public static long	projX;
	public static long	projY;
	public static final Random rand = new Random(System.currentTimeMillis());
	public static long alpha;
	public static long speedX, offsetX;
	public static long speedY, offsetY;
	public static long A, B;
	public static int hitPower;
	public static int serveDelay = 10;
	public static int JU_LI = 48;
	public static boolean ballStatus;
	public static boolean hitBall;
	public static int serverIndex;
	public static int courtSide;
	// 球场四个点
	public static int[][] BASELINE = {{courtSize[1] / 2, courtSize[0]}, {-courtSize[1] / 2, courtSize[0]}, {-courtSize[1] / 2, -courtSize[0]}, {courtSize[1] / 2, -courtSize[0]}};
	/**
	 * The two corner points at y = -courtSize[3] = -43, indexed by courtSide, that planTarget aims
	 * at.
	 */
	public static int[][] FINAL = {{-courtSize[1] / 2, -courtSize[3]}, {courtSize[1] / 2, -courtSize[3]}};
	/**
	 * nearZone is a fifth of courtSize[0]: 80 * 2 / 10 = 16.
	 */
	public static int nearZone = courtSize[0] * 2 / 10;
	public static int[] whoLose = new int[2];
	public static int[] swingType = new int[2];
	public static boolean ballLive;
	public static long t;
	public static int[][] hitPoints = new int[3][2];
	public static int enemyState;
	public static boolean showedScoreFlag = false;
	public static int headingA;
	public static int headingB;
	public static int[][] lastPos = new int[2][2];
	public static int[][] actionFlags = new int[2][2];
	public static boolean rallyOver;
	public static int cooldown = 2;
	public static boolean finished;
	public static int finalistIndex = 8;
	public static int m1Round = 1;
	public static int[][] groupTable = new int[8][4];
	public static int stage = 1;
	public static int opponent;
	public static int whoPlaying;
	public static int semiOpponent;
	public static boolean matchRunning;

	/**
	 * Each state moves on to 3 or 4 and sets showedScoreFlag; state 4 is terminal and leaves the
	 * flag untouched, and values outside 0..6 are ignored.
	 */
	private static void advanceEnemyState() {
		switch (enemyState) {
			case 0:
				enemyState = 3;
				showedScoreFlag = true;
				break;
			case 1:
				enemyState = 4;
				showedScoreFlag = true;
				break;
			case 2:
				enemyState = 3;
				showedScoreFlag = true;
				break;
			case 3:
				enemyState = 4;
				showedScoreFlag = true;
				break;
			case 4:
				break;
			case 5:
				enemyState = 4;
				showedScoreFlag = true;
				break;
			case 6:
				enemyState = 4;
				showedScoreFlag = true;
				break;
		}
	}

	private static void computeHitVelocity() {
		// Positions are shifted left 20 bits into fixed point, so C1 and C2 are 20.12-style
		// values; the shift binds after the subtraction, so the difference is scaled, not just the
		// second term.
		long C1 = hitPoints[0][0] - CoachRole[1][0] << 20;
		long C2 = hitPoints[0][1] - CoachRole[1][1] << 20;
		final long one_C3 = fixedSqrt(fixedSquare(C1) + fixedSquare(C2));
		final long C3 = one_C3;
		// Scales the unit direction (C1/C3, C2/C3) by the speed in CoachRole[1][4], also in fixed
		// point; C3 is zero when the target equals the player's position, and this division then
		// throws ArithmeticException.
		final long dX = C1 * (CoachRole[1][4] << 20) / C3;
		final long dY = C2 * (CoachRole[1][4] << 20) / C3;
		// The casts to int keep only the low 32 bits of the fixed-point velocity, so a speed whose
		// shifted value exceeds the int range wraps.
		hitPoints[1][0] = (int) dX;
		hitPoints[1][1] = (int) dY;
	}

	private static void advanceHitPoint() {
		// Called once per step; the position in hitPoints[2] moves by the velocity in hitPoints[1]
		// computed by computeHitVelocity.
		hitPoints[2][0] += hitPoints[1][0];
		hitPoints[2][1] += hitPoints[1][1];
	}

	private static void targetPlayerA() {
		hitPoints[0][0] = CoachRole[0][0];
		// The target row takes its y from CoachRole[1] and not CoachRole[0], the same as in
		// targetPlayerB.
		hitPoints[0][1] = CoachRole[1][1];
		showedScoreFlag = false;
	}

	private static void targetPlayerB() {
		hitPoints[0][0] = CoachRole[1][0];
		hitPoints[0][1] = CoachRole[1][1];
		showedScoreFlag = false;
	}

	/**
	 * Returns 1 when player A is within nearZone of the net on either side, 2 when A lies strictly
	 * between nearZone and the baseline at courtSize[0], and 0 otherwise; a y exactly equal to
	 * nearZone or to the baseline falls to 0.
	 */
	private static int getZone() {
		if (CoachRole[0][1] > 0) {
			return (CoachRole[0][1] < nearZone) ? 1 : (CoachRole[0][1] < courtSize[0] && CoachRole[0][1] > nearZone) ? 2 : 0;
		} else {
			return (CoachRole[0][1] > -nearZone) ? 1 : (CoachRole[0][1] > -courtSize[0] && CoachRole[0][1] < -nearZone) ? 2 : 0;
		}
	}

	/**
	 * Chooses the swing for player B from the zone of player A: the skill in CoachRole[1][9] is
	 * the percent chance of the stronger shot. A leading player A always forces swing 5,
	 * overriding the zone choice.
	 */
	private void chooseMove() {
		switch (whoLose[1]) {
			case 1:
				switch (getZone()) {
					case 0:
						if (randomInRange(0x0, 100) <= CoachRole[1][9]) {
							swingType[1] = 2;
						} else {
							swingType[1] = 1;
						}
						break;
					case 1:
						if (randomInRange(0x0, 100) <= CoachRole[1][9]) {
							swingType[1] = 4;
						} else if (randomInRange(0x0, 100) <= CoachRole[1][9]) {
							swingType[1] = 2;
						} else {
							swingType[1] = 1;
						}
						break;
					case 2:
						// Swing 3 uses half the skill, so it is half as likely as the stronger
						// shot in the other zones.
						if (randomInRange(0x0, 100) <= CoachRole[1][9] / 2) {
							swingType[1] = 3;
						} else if (randomInRange(0x0, 100) <= CoachRole[1][9]) {
							swingType[1] = 2;
						} else {
							swingType[1] = 1;
						}
						break;
				}

				if (isLeadingA()) {
					swingType[1] = 5;
				}
				return;
			case 2:
				swingType[1] = 4;
				return;
			default:
		}
	}

	/**
	 * The spread is drawn either from the top fifth of the range in CoachRole[1][5] (a skilled
	 * shot) or from anywhere between minus the full range and four fifths of it; the sign mirrors
	 * the side player A stands on. For a range of 50: 40..50, or -50..40.
	 */
	private static long computeShot() {
		int roll = randomInRange(0x0, 100);
		if (roll <= CoachRole[1][9]) {
			if (CoachRole[0][0] > 0) {
				// The result is also kept in the static t, so callers may read either.
				t = directionOf(1) * randomInRange(CoachRole[1][5] * 4 / 5, CoachRole[1][5]);
			} else {
				t = -directionOf(1) * randomInRange(CoachRole[1][5] * 4 / 5, CoachRole[1][5]);
			}
		} else if (CoachRole[0][0] > 0) {
			t = directionOf(1) * randomInRange(-CoachRole[1][5], CoachRole[1][5] * 4 / 5);
		} else {
			t = -directionOf(1) * randomInRange(-CoachRole[1][5], CoachRole[1][5] * 4 / 5);
		}
		return t;
	}

	/**
	 * A skilled shot aims at a sideline away from player A and hits at 90..100% of
	 * CoachRole[1][2]; otherwise a random point between the left final corner and the centre at
	 * 80..90% power.
	 */
	private static void planTarget() {
		int roll = randomInRange(0x0, 100);
		if (roll <= CoachRole[1][9]) {
			// Both branches run when x is 0; the second one then decides.
			if (CoachRole[0][0] >= 0) {
				arrPlayers[2][0] = (CoachRole[0][0] > BASELINE[courtSide + 2][0]) ? 1 : courtSize[1];
			}
			if (CoachRole[0][0] <= 0) {
				arrPlayers[2][0] = (CoachRole[0][0] < BASELINE[courtSide + 2][0]) ? -courtSize[1] : -1;
			}
			arrPlayers[2][1] = FINAL[courtSide][1];
			roll = randomInRange(0x0, 100);
			if (roll <= CoachRole[1][9]) {
				hitPower = randomInRange(CoachRole[1][2] * 9 / 10, CoachRole[1][2]);
			} else {
				hitPower = randomInRange(CoachRole[1][2] * 8 / 10, CoachRole[1][2] * 9 / 10);
			}
		} else {
			arrPlayers[2][0] = randomInRange(FINAL[courtSide][0], 0);
			// The range runs from the corner y down ten units, so the bounds are given high first;
			// this relies on randomInRange accepting them in that order.
			arrPlayers[2][1] = randomInRange(FINAL[courtSide][1], FINAL[courtSide][1] - 10);
			hitPower = randomInRange(CoachRole[1][2] * 8 / 10, CoachRole[1][2] * 9 / 10);
		}
		// The ball launches only once per swing: actionFlags[1][0] is set here so later calls
		// leave the ball in place.
		if (actionFlags[1][0] != 1) {
			// The ball starts two units to player B's right at height 12.
			arrPlayers[0][0] = CoachRole[1][0] + 2;
			arrPlayers[0][1] = CoachRole[1][1];
			arrPlayers[0][2] = 12;
			hitBall = true;
			actionFlags[1][0] = 1;
		}
	}

	private void decideAction() {
		updateZone(1);
		if (whoLose[1] <= 2) {
			computeShot();
			chooseMove();
			startMove(1);
			actionFlags[1][0] = 1;
		} else if (whoLose[1] == 3) {
			// Player B swings only when the ball lies within reach (CoachRole[1][8] + 3) across
			// and within 5 units along the court.
			if (Math.abs(arrPlayers[0][0] - CoachRole[1][0]) <= CoachRole[1][8] + 3 && Math.abs(arrPlayers[0][1] - CoachRole[1][1]) <= 5) {
				actionFlags[1][0] = 1;
			} else {
				actionFlags[1][0] = 0;
			}
		}
	}

	private void animateStep() {
		project(CoachRole[serverIndex][0], CoachRole[serverIndex][1]);
		actionDataA.play(0);
		// The first frame is held while the ball is above JU_LI or the serve delay has not run
		// out, so the serve swing starts only once the toss drops.
		if (arrPlayers[0][2] > JU_LI || serveDelay >= 0) {
			actionDataA.frameIndex = 1;
		}
		// Positions are fixed point with 20 fraction bits; the extra 30 * y / courtSize[5] term
		// shifts the sprite down the screen with court depth to fake perspective.
		actionDataA.draw((int) (projX >> 20) + 120 - originX, (int) (projY >> 20) + 160 + 30 * CoachRole[serverIndex][1] / courtSize[5] - originY, grap);
		// On the last serve frame the rally ends and the server's action flags clear, so the next
		// frame draws the idle sprite.
		if (actionDataA.frameIndex == actionDataA.sequences[0].length - 1) {
			actionDataA.play(10);
			ballStatus = false;
			rallyOver = true;
			actionFlags[serverIndex][0] = 0;
			actionFlags[serverIndex][1] = 0;
		}
	}

	private static void setHeadingA() {
		headingA = CoachRole[0][1] < 0 ? 2 : 1;
	}

	private static void setHeadingB() {
		// B always faces the other way from A.
		headingB = headingA == 1 ? 2 : 1;
	}

	private void drawPlayerSprite(int i, int j) {
		try {
			project(CoachRole[i][0], CoachRole[i][1]);
			int heading = j;
			switch (heading) {
				case 1:
					// The animation follows the change in position since the last frame; x
					// movement wins over y, and a player standing still plays the idle sequence.
					if (CoachRole[i][0] < lastPos[i][0]) {
						actionDataA.play(2);
					} else if (CoachRole[i][0] > lastPos[i][0]) {
						actionDataA.play(3);
					} else if (CoachRole[i][1] > lastPos[i][1]) {
						actionDataA.play(9);
					} else if (CoachRole[i][1] < lastPos[i][1]) {
						actionDataA.play(4);
					} else {
						if (ballStatus) {
							actionDataA.play(0);
							actionDataA.frameIndex = 0;
						} else {
							actionDataA.play(10);
						}
					}
					// The perspective term uses the server's y, not this player's.
					actionDataA.draw((int) (projX >> 20) + 120 - originX, (int) (projY >> 20) + 160 + 30 * CoachRole[serverIndex][1] / courtSize[5] - originY, grap);
					break;
				case 2:
					if (CoachRole[i][0] < lastPos[i][0]) {
						actionDataB.play(4);
					} else if (CoachRole[i][0] > lastPos[i][0]) {
						actionDataB.play(3);
					} else if (CoachRole[i][1] > lastPos[i][1]) {
						actionDataB.play(5);
					} else if (CoachRole[i][1] < lastPos[i][1]) {
						actionDataB.play(6);
					} else {
						actionDataB.play(11);
					}
					actionDataB.draw((int) (projX >> 20) + 120 - originX, (int) (projY >> 20) + 160 - originY, grap);
					break;
			}
			// Saved after drawing so the next frame compares against this one; skipped if drawing
			// throws.
			lastPos[i][0] = CoachRole[i][0];
			lastPos[i][1] = CoachRole[i][1];
		} catch (Exception e) {
			// drawing errors are ignored
		}
	}

	/**
	 * @param id - 0/1
	 * @param i  - 1/2
	 */
	private void drawPlayerAction(int id, int i) {
		try {
			project(CoachRole[id][0], CoachRole[id][1]);
			int heading = i;
			switch (heading) {
				case 1:
					if (actionFlags[id][1] == 0) {
						switch (whoLose[id]) {
							case 2:
								if (arrPlayers[0][2] <= 33) {
									if (arrPlayers[0][0] < CoachRole[id][0]) {
										actionDataA.play(6);
									}
									if (arrPlayers[0][0] > CoachRole[id][0]) {
										actionDataA.play(7);
									}
								}
								break;
							case 3:
								if (arrPlayers[0][2] <= 33) {
									if (arrPlayers[0][0] < CoachRole[id][0]) {
										actionDataA.play(6);
									}
									if (arrPlayers[0][0] > CoachRole[id][0]) {
										actionDataA.play(7);
									}
								}
								break;
							case 1:
								if (arrPlayers[0][0] <= CoachRole[id][0] - 3) {
									actionDataA.play(1);
								}
								if (arrPlayers[0][0] > CoachRole[id][0] - 3 && arrPlayers[0][0] < CoachRole[id][0] + 2) {
									actionDataA.play(11);
								}
								// This test overlaps the one above it, so a ball near the player
								// ends in sequence 5; the later play call wins.
								if (arrPlayers[0][0] >= CoachRole[id][0] - 1) {
									actionDataA.play(5);
								}
								if (swingType[id] == 5) {
									actionDataA.play(8);
								}
								break;
							default:
								actionDataA.play(8);
						}
						// The swing sequence is chosen only once per action; clearing whoLose
						// stops it being chosen again.
						actionFlags[id][1] = 1;
						whoLose[id] = 0;
					}
					actionDataA.draw((int) (projX >> 20) + 120 - originX, (int) (projY >> 20) + 160 + 30 * CoachRole[serverIndex][1] / courtSize[5] - originY, grap);
					// The action ends on the last frame of its sequence, returning the player to
					// the moving sprite.
					if (actionDataA.frameIndex == actionDataA.sequences[actionDataA.currentSequence].length - 1) {
						actionFlags[id][0] = 0;
						actionFlags[id][1] = 0;
					}
					break;
				case 2:
					if (actionFlags[id][1] == 0) {
						switch (whoLose[id]) {
							case 1:
								if (arrPlayers[0][0] > CoachRole[id][0] + 1) {
									actionDataB.play(1);
								}
								if (arrPlayers[0][0] <= CoachRole[id][0] + 1) {
									actionDataB.play(0);
								}
								if (swingType[id] == 5) {
									actionDataB.play(2);
								}
								break;
							case 2:
								if (arrPlayers[0][2] <= 33) {
									if (arrPlayers[0][0] <= CoachRole[id][0]) {
										actionDataB.play(7);
									}
									if (arrPlayers[0][0] > CoachRole[id][0]) {
										actionDataB.play(8);
									}
								}
								break;
							case 3:
								if (arrPlayers[0][2] <= 33) {
									if (arrPlayers[0][0] < CoachRole[id][0]) {
										actionDataB.play(7);
									}
									if (arrPlayers[0][0] > CoachRole[id][0]) {
										actionDataB.play(8);
									}
								}
								break;
							default:
								actionDataB.play(0);
						}
						actionFlags[id][1] = 1;
						whoLose[id] = 0;
					}
					actionDataB.draw((int) (projX >> 20) + 120 - originX, (int) (projY >> 20) + 160 - originY, grap);
					if (actionDataB.frameIndex == actionDataB.sequences[actionDataB.currentSequence].length - 1) {
						actionFlags[id][0] = 0;
						actionFlags[id][1] = 0;
					}
					break;
			}
		} catch (Exception e) {
			// drawing errors are ignored
		}
	}

	/**
	 * After a rally ends and player A is idle, play stays stopped for two calls before rallyOver
	 * clears and the counter resets to 2.
	 */
	private static void tickCooldown() {
		if (rallyOver && actionFlags[0][0] == 0) {
			ballLive = false;
			cooldown--;
			if (cooldown <= 0) {
				rallyOver = false;
				cooldown = 2;
			}
		}
	}

	private void drawPlayers() {
		// draw player A
		if (actionFlags[0][0] == 1) {
			if (ballStatus) {
				if (serverIndex == 0) {
					animateStep();
				} else {
					drawPlayerAction(0, headingA);
				}
			} else {
				drawPlayerAction(0, headingA);
			}
		} else {
			drawPlayerSprite(0, headingA);
		}
		// draw player B
		if (actionFlags[1][0] == 1) {
			// When the ball is being served and B is not the server, nothing is drawn for B in
			// this frame.
			if (ballStatus) {
				if (serverIndex == 1) {
					animateStep();
				}
			} else {
				drawPlayerAction(1, headingB);
			}
		} else {
			drawPlayerSprite(1, headingB);
		}
	}

	private void onFrame() {
		// Images from the last level are freed and the collector run before the stage images are
		// loaded, so both sets never sit in memory at once.
		if (HT == 1) {
			collectGarbage();
			releaseLevelImages();
			releaseResources2();
			System.gc();
		}
		loadStageImages();
		if (HT == 6) {
			finished = true;
			matchRunning = false;
			resetBoard();
		}
	}

	private void drawGroupStage() {
		drawTitleBar();
		drawSprite(sec_png, StartRect[0], screenWidth / 2 - StartRect[0][2] - 1, 4, 0);
		drawSprite(sec_png, StartRect[1], screenWidth / 2 + 1, 4, 0);
		if (stage <= 3) {
			grap.setClip(0, 0, 176, 208);
			grap.setColor(0xFFFFFF);
			grap.drawString("小 组 赛", screenWidth / 2, 32, Graphics.HCENTER | Graphics.TOP);
			for (int i = 0; i < 8; i++) {
				switch (groupTable[i][1]) {
					case 1:
						drawFrame(screenWidth / 2 - 1 - gap - 1 - gap - 2, 53, 24, 24);
						// groupTable rows hold a team number from 1, hence the - 1 when picking
						// its image; column 1 is the slot 1..8 on the board.
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 - 1 - gap - 1 - gap + 1, 55, 0);
						grap.setClip(0, 0, screenWidth, screenHeight);
						grap.setColor(0xFFFF00);
						grap.fillArc(screenWidth / 2 - 1 - gap - 1 - gap / 2 - 5, 87, 6, 6, 0, 360);
						break;
					case 2:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 - 1 - gap + 2, 55, 0);
						break;
					case 3:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 + 1 + 2, 55, 0);
						break;
					case 4:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 + 1 + gap + 1 + 2, 55, 0);
						break;
					case 5:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 - 1 - gap - 1 - gap + 2, screenHeight - gapY - 20, 0);
						break;
					case 6:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 - 1 - gap + 2, screenHeight - gapY - 20, 0);
						break;
					case 7:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 + 1 + 2, screenHeight - gapY - 20, 0);
						break;
					case 8:
						drawSprite(teamImage, Tennis[groupTable[i][0] - 1], screenWidth / 2 + 1 + gap + 1 + 2, screenHeight - gapY - 20, 0);
						break;
				}
			}
			grap.setColor(0xFFFF00);
			grap.setClip(0, 0, screenWidth, screenHeight);
			grap.drawString("第一小组", screenWidth / 2 - 28, screenHeight / 2 - 12 + 5, 0);
			grap.drawString("第二小组", screenWidth / 2 - 28, screenHeight / 2 + 22 + 5, 0);
			drawHLine(0, screenHeight / 2 + 14 + 5, 176);
			grap.setColor(255, 0, 0);
			// The red marker moves 32 pixels right per group round to show the current one.
			grap.fillArc(screenWidth / 2 - 1 - gap - 1 - gap / 2 - 5 + stage * 32, 87, 6, 6, 0, 360);
		} else if (stage == 4) {
			grap.setClip(0, 0, 176, 208);
			grap.setColor(0xFFFFFF);
			grap.drawString("半 决 赛", screenWidth / 2, 42, Graphics.HCENTER | Graphics.TOP);
			// Here m1Round and whoPlaying index Tennis without the - 1 used elsewhere.
			drawSprite(teamImage, Tennis[m1Round], 50, screenHeight / 2 - 15, 20);
			drawSprite(teamImage, Tennis[opponent - 1], screenWidth - 70, screenHeight / 2 - 15, 20);
			drawSprite(teamImage, Tennis[whoPlaying], 50, screenHeight / 2 + 40, 20);
			drawSprite(teamImage, Tennis[semiOpponent], screenWidth - 70, screenHeight / 2 + 40, 20);
		} else if (stage == 5) {
			grap.setClip(0, 0, 176, 208);
			grap.setColor(0xFFFFFF);
			grap.drawString("决 赛", screenWidth / 2, 42, Graphics.HCENTER | Graphics.TOP);
			drawSprite(teamImage, Tennis[groupTable[finalistIndex][0] - 1], 50, screenHeight / 2 + 15, 20);
			drawSprite(teamImage, Tennis[groupTable[opponent][0] - 1], screenWidth - 70, screenHeight / 2 + 15, 20);

		}
	}

	private void drawMatchInfo() {
		paintFrame(grap, 0, 0, 0);
		grap.setColor(0x1D564D);
		grap.fillRect(screenWidth / 2 - 74 + 2, screenHeight / 2 - 54 + 2, 152, 108);
		drawFrame(screenWidth / 2 - 74, screenHeight / 2 - 54, 152, 108);
		drawHLine(screenWidth / 2 - 72, screenHeight / 2, 152);
		int anchor = 0;
		drawFrame(screenWidth / 2 - 47, screenHeight / 2 - 50, cellWidth, cellHeight);
		drawSprite(teamImage, Tennis[m1Round - 1], screenWidth / 2 - 45, screenHeight / 2 - 48, 0);
		drawSprite(small_png, BallRect[m1Round - 1], screenWidth / 2 - 25 + gap - 31 - BallRect[m1Round - 1][2] / 2 - 4, screenHeight / 2 - 48 + 1 + gapY, 0);
		drawImageColumn(screenWidth / 2 + 17, screenHeight / 2 - 48, number[8][3] + 2);
		for (int i11 = 0; i11 < 3; i11++) {
			// The three numbers shown come from columns 1..3 of the team's row; column 0 is not
			// shown.
			digits[i11] = rectTable[m1Round - 1][i11 + 1];
		}

		drawNumberRow(digits, screenWidth / 2 + 17 + number[8][2] + 2, screenHeight / 2 - 48, number[8][3] + 2);
		drawSprite(teamImage, Tennis[opponent - 1], screenWidth / 2 + 29, screenHeight / 2 + 6, anchor);
		drawSprite(small_png, BallRect[opponent - 1], screenWidth / 2 + 41 - BallRect[opponent - 1][2] / 2, screenHeight / 2 + 6 + gapY, anchor);
		drawImageColumn(screenWidth / 2 - 10 - Ball[0][2] * 2 - 2 - number[8][2], screenHeight / 2 + 6, number[8][3] + 2);
		for (int j11 = 0; j11 < 3; j11++) {
			digits[j11] = rectTable[opponent - 1][j11 + 1];
		}

		drawNumberRow(digits, screenWidth / 2 - 10 - Ball[0][2] * 2, screenHeight / 2 + 6, number[8][3] + 2);
	}

}
