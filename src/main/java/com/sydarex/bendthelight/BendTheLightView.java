/*
 * Runs the whole game in one surface view: touch input, a tick-based update step and frame
 * rendering all work on one shared Level object named state. Touch handlers run under the
 * surfaceHolder lock. They record presses, drags and flags such as needsUpdate, and the update
 * thread consumes those flags to evaluate the level, save progress and start the win sequence.
 * render takes state.copy() into renderState under the same lock and draws from it. Screens are
 * integer codes: 1 is the splash, 5 the stage list, 8 settings and 15 a level. Buttons carry
 * integer ids that findButton returns and onButtonPressed dispatches, and initGame lays them all
 * out from the screen size and tile size.
 */
package com.sydarex.bendthelight;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.sydarex.bendthelight.grid.Level;
import com.sydarex.bendthelight.grid.Level2;
import com.sydarex.bendthelight.grid.Attribute;
import com.sydarex.bendthelight.grid.MapObject;
import com.sydarex.bendthelight.grid.Offset;
import com.sydarex.bendthelight.grid.LevelTables;
import com.sydarex.bendthelight.grid.PathNode;
import com.sydarex.bendthelight.grid.Piece;
import com.sydarex.bendthelight.grid.Sequenced;
import com.sydarex.engine.Codes;
import com.sydarex.cache.Coordinates;
import com.sydarex.cache.FontManager;
import com.sydarex.cache.GameActivity;
import com.sydarex.cache.GameSurfaceView;
import com.sydarex.cache.LoadAssetsTask;
import com.sydarex.cache.Particle;
import com.sydarex.cache.RenderThread;
import com.sydarex.engine.Timing;
import com.sydarex.cache.UpdateThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Game view: handles touch input, game updates and rendering.
 */
public class BendTheLightView extends GameSurfaceView {
	
	/**
	 * Grid metrics are static, so every instance of this view and the static conversion methods
	 * below share them; setupScreen overwrites them from scaleFactor.
	 */
	static int cellsAcross;
	static int cellsDown;
	static float centerX;
	static float centerY;
	static int halfStepX;
	static int stepY;
	/**
	 * Defaults match a scaleFactor of 1: a cell is 7 by 6, columns step 21 pixels and rows step 12
	 * pixels.
	 */
	static int cellWidth = 7;	
	static int cellHeight = 6;
	static int stepX = cellWidth*3;
	static int stepYGrid = cellHeight*2; 	
	static Offset gridSize = new Offset(10,24);
	
	Shader barShader;
	Button hintButton;
	Button spareButton;
	Button prevLevelButton;
	Button nextLevelButton;
	Button settingsButton;
	Button storeButton;
	Button rateButton;
	Button facebookButton;
	Button shareButton;
	Button gameNameButton;
	Button levelButton;
	Button flowTaskButton;
	Button soundButton;
	Button confHintButton;
	Button localeButton;
	Button resetButton;
	Button moreGamesButton;
	Button infoButton;
	Button backButton;
	Button exitButton;
	Button screenButton;
	Button adsButton;
	public Level state;		//Game logic state, like positions, pieces status etc
	Button levelInfoButton;	
	Button winDialogButton;
	Button closeDialogButton;
	Button storeCloseButton;
	/**
	 * Seven store rows built in initGame, in the same order as GameActivity.PRICES, which
	 * drawStore reads by the same index.
	 */
	StoreItem[] storeItems;
	/**
	 * colors is LevelTables.allValues and colorIndex is a random index into it, picked once in
	 * initGame; every highlight, row fill and dialog header uses this one accent color.
	 */
	int colorIndex;
	int[] colors;
	int stageWidth;
	int labelWidth;
	int rowHeight;
	int rowGap;
	int menuWidth;
	int fullWidth;
	int winDialogHeight;
	int storeIconSize;
	float slantWidth;
	float starGap;
	float slantStep;
	float starSpacing;
	Path path;
	/**
	 * Solved copy of the current level built by loadLevel; useHint takes target cells from it and
	 * encodeProgress orders the live level against it.
	 */
	public Level2 hintLevel;
	private Level renderState;	//Game logic state ready for rendering...
	/**
	 * Horizontal slide distance of a screen transition, recomputed at the start of every render.
	 */
	Coordinates cameraOffset;
	int barWidth;
	int barHeight;
	int logoW;
	int logoH;
	float textOffset;
	int buttonSize;
	int iconSize;
	int buttonGap;
	Shader topGradient;
	/**
	 * zoomScale multiplies the piece bitmaps and fitRatio the map element bitmap, both relative to
	 * cellWidth*8 by cellHeight*8.
	 */
	float zoomScale = 1.0F;
	float secondaryScale = 1.01F;
	float fitRatio = 0.85F;
	/**
	 * Direction codes for Offset.offsetFor, one per surrounding square. handleLevelTouch reorders
	 * this array in place by distance. moveDistances must keep the same length.
	 */
	int[] moveOrder = new int[]{Offset.NEIGHBOUR_DOWN_LEFT, Offset.NEIGHBOUR_UP_RIGHT, Offset.NEIGHBOUR_DOWN,
			Offset.NEIGHBOUR_UP, Offset.NEIGHBOUR_DOWN_RIGHT, Offset.NEIGHBOUR_UP_LEFT};
	/**
	 * Pixel distance from the finger to each neighbour in moveOrder, kept sorted in step with it.
	 */
	double[] moveDistances = new double[moveOrder.length];
	/**
	 * Scratch cell reused by the neighbour search in handleLevelTouch; dropCell copies its values,
	 * so the next touch event may overwrite it.
	 */
	Offset tempCell = new Offset(0,0);
	/**
	 * Stage row id waiting on the buy dialog (type 31): set when that dialog opens, read by
	 * onDialogConfirmed.
	 */
	int pendingBuyCode = 0;
	
	/**
	 * levelTitle is shown in the top bar on screen 15; continueLabel labels the continue button
	 * and is refreshed each time unsolved progress is saved.
	 */
	String levelTitle = "";
	String continueLabel = "";
	
	/**
	 * Flags set by touch handling, hints or loadLevel and consumed by update: needsUpdate after a
	 * move or load, needsRefresh after a solve to reread stage progress, winPending for a first
	 * solve, levelChanged after a load to switch to screen 15.
	 */
	boolean needsUpdate = false;
	boolean needsRefresh = false;
	boolean winPending = false;
	boolean levelChanged = false;
	/**
	 * autoAdvance and nextAdvanceTime drive the walk through all levels in update, one level every
	 * 2000 ms.
	 */
	boolean autoAdvance = false;
	/**
	 * Set by update after each evaluated move so that the next render redraws the cached level
	 * bitmap once.
	 */
	boolean renderNeeded = false;
	/**
	 * When true, the next update refits every text size.
	 */
	public boolean needsStrings = false;
	public boolean useAltPackage = false;
	long nextAdvanceTime = 0L;
	
	/**
	 * Each constructor runs init and then createState, so state exists before any surface or touch
	 * callback.
	 */
	public BendTheLightView(Context context, int mode) {
		super(context, mode);
		init(context, mode);
		createState();
	}

	public BendTheLightView(Context context, AttributeSet attrs, int mode) {
		super(context, attrs, mode);
		init(context, mode);
		createState();
	}

	/**
	 * This variant passes defStyle to the base constructor and uses mode only for init.
	 */
	public BendTheLightView(Context context, AttributeSet attrs, int defStyle, int mode) {
		super(context, attrs, defStyle);
		init(context, mode);
		createState();		
	}
	
	/**
	 * Initialize
	 */
	public void createState() {
		state = new Level();
		// The thread is created here but not started; surfaceCreated starts one once a surface
		// exists.
		renderThread = new RenderThread(this);
		renderThread.setPriority(Thread.MAX_PRIORITY);
		// Starts LoadAssetsTask with an empty argument array.
		new LoadAssetsTask(this).execute(new String[0]);
	}
	
	/**
	 * Surface was created
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A RenderThread that was never started, or has ended, is not alive, so a new one is built
		// and started each time the surface comes back.
		if(!renderThread.isAlive()) {
			renderThread = new RenderThread(this);
			renderThread.start();
		}
		// surfaceValid is set only after the render thread is running.
		surfaceValid = true;
	}
	
	/**
	 * Surface destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceValid = false;
		// Clears any press or drag, so a touch cut off by losing the surface is not still active
		// when the surface returns.
		if(state!=null) {
			state.touchMode = 0;
			state.pressedId = 0;
			state.pressActive = false;
		}
	}
	
	// Stops the threads and frees everything held by the view
	@Override
	public void release() {
		// Threads are stopped and joined before sounds, levels, bitmaps and the cache are released,
		// so neither loop touches freed objects.
		stopping = true;
		if(renderThread!=null) {
			renderThread.setRunning(false);
		}
		
		if(updateThread!=null) {
			updateThread.setRunning(false);
		}
		
		// join waits for each loop to exit; an interrupt stops the waiting silently and release
		// carries on.
		try {			
			if(renderThread!=null) renderThread.join();
			if(updateThread!=null) updateThread.join();
		} catch(InterruptedException e) {
		}
		
		if(gameSounds!=null) {
			gameSounds.release();
			gameSounds = null;
		}
		
		// Level data is freed before state.release, so clearLevels can still reach state.level.
		this.clearLevels();
		
		if(state!=null) {
			state.release();
		}

		if(renderState!=null) {
			renderState.release();
		}
		
		if(bitmapCache!=null) {
			bitmapCache.releaseAll();
		}
		
		clearCaches();
		
		// References are dropped last, after everything that could use them is released.
		backBuffer = null;
		resources = null;
		surfaceHolder = null;
		context = null;
	}
	
	// Nulls level objects
	private void clearLevels() {
		// The live level and its solution copy are both released and nulled; loadLevel calls this
		// before building the next pair.
		if(state!=null && state.level!=null) {
			state.level.releaseData();
			state.level = null;
		}
		
		if(hintLevel!=null) {
			hintLevel.releaseData();
			hintLevel = null;
		}		
	}
	
	// id of the button under the point, 0 for none, -1 when an open store or dialog was missed
	private int findButton(float x, float y) {
		
		// store is open, only its items can be pressed
		if(state.storeOpen) {
			// With the store open the close button is tested first; a miss anywhere returns -1, so
			// the touch never reaches the screen behind.
			if(storeCloseButton.contains(x,y)) return storeCloseButton.getId();
			for(StoreItem si : storeItems) {
				if(si!=null && si.button!=null && si.button.contains(x,y)) return si.button.getId();				
			}
			return -1;
		}
		
		// if dialog is open, allow pressing items on it
		if(state.dialogOpen && state.dialog!=null) {
			// An open dialog works the same way: only its options can be hit, and a miss returns
			// -1.
			for(StoreItem si : state.dialog.options) {
				if(si!=null && si.button!=null && si.button.contains(x,y)) return si.button.getId();
			}
			return -1;
		}
		
		// The win dialog does not block: its two buttons are tried first, and a miss falls through
		// to the bars and rows.
		if(state.winDialogOpen) {
			for(Button ob : new Button[]{winDialogButton, closeDialogButton}) {
				if(ob!=null && ob.contains(x,y)) return ob.getId();
			}
		}
		
		// grab top bar
		Button list[] = topButtons(state.getScreen());
		if(list!=null) {
			for(Button ob : list) {
				if(ob!=null && ob.contains(x,y)) return ob.getId();
			}
		}
		
		// grab settings
		list = middleButtons(state.getScreen(), state);
		if(list!=null) {
			for(Button ob : list) {
				if(ob!=null && ob.contains(x,y)) return ob.getId();
			}
		}
		
		// grab bottom bar
		list = bottomButtons(state.getScreen());
		if(list!=null) {
			for(Button ob : list) {
				if(ob!=null && ob.contains(x,y)) return ob.getId();
			}
		}
		
		// grab level rows
		if(y>barHeight && y<screenWidth-barHeight && state.getScreen() == 5 && cachedBeams!=null) {
			for(Button ob : (ArrayList<Button>) cachedBeams) {
				if(ob==null) continue;
				if(y>barHeight && ob.contains(state.listScroll.getX()+x, state.listScroll.getY()+y)) return ob.getId();
			}
		}		
		
		return 0;
	}
	
	/**
	 * Called when there is a touch event
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Returns false until the surface, state and holder are all ready, leaving early events to
		// the platform.
		boolean handled = false;
		if(surfaceReady && state!=null && state.ready && surfaceHolder!=null) {
			long time = System.currentTimeMillis();
			
			boolean b = false;		
			
			if(this.paused) {
				// After a level change sets paused, touches are ignored for 5000 ms from
				// pauseStartTime; the first touch after that clears paused.
				if(time<this.pauseStartTime+5000L) b = true;
				else this.paused = false;
			}
			
			// ignore touches while a screen transition runs
			if(time-state.getTransitionTime()<Timing.ANIM_MS || b) {
				// Ignored touches also reset any press, so no button fires after the animation
				// ends.
				state.touchMode = 0;
				state.pressedId = 0;
				state.pressActive = false;
			} else {
				// Locking surfaceHolder keeps render from copying state while a touch is changing
				// it.
				synchronized(surfaceHolder) {
					// The splash screen (1) and touchMode 2 consume touches without acting on
					// them.
					if(state.getScreen()==1) {
						handled = true;
					} else if(state.touchMode == 2) {
						handled = true;
					} else {
						// touchPos is updated before dispatch; both handlers read it for drag and
						// cell positions.
						state.touchPos.set(event.getX(), event.getY());
						if(state.getScreen()==15) {
							handled = handleLevelTouch(event);
						} else if(state.getScreen() == 5) {
							handled = handleMenuTouch(event);
						} else {
							handled = handleMenuTouch(event);
						}
					}
				}
			}
		}
		return handled;		
	}
	
	// menus and level selection
	private boolean handleMenuTouch(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {			
			// touchMode 1 marks an active menu gesture; touchStart, lastTouch and touchTravel
			// start measuring the drag from this point.
			state.touchMode = 1;
			state.touchStart.set(state.touchPos);
			state.lastTouch.set(state.touchPos);
			state.touchTravel.set(0.0F, 0.0F);
			
			// try to press a button.
			state.pressedId = findButton(state.touchPos.getX(), state.touchPos.getY());
			// Only positive ids are highlighted; sound 1 plays for the press.
			if(state.pressedId>0) {
				state.pressActive = true;
				if(state.soundOn) playSound(1, true);
			}
		} else if(event.getAction()==MotionEvent.ACTION_MOVE) {
			// disable if dialogs included
			if(state.touchMode == 1 && !state.dialogOpen && !state.storeOpen) {
				
				// use this to detect if we've moved this motion
				float dx = -state.touchPos.getX()+state.lastTouch.getX();
				// dx and dy are last minus current, so dragging the finger up by 30 pixels gives
				// dy +30 and moves the list 30 pixels further down its content.
				float dy = -state.touchPos.getY()+state.lastTouch.getY();
				// Travel adds the absolute change of each move, so back-and-forth motion still
				// counts. Example: moves of +20 and then -15 pixels give a travel of 35, not 5.
				state.touchTravel.set(state.touchTravel.getX()+Math.abs(dx), state.touchTravel.getY()+Math.abs(dy));
				
				// Ids above 100 are buttons, and coming back onto the pressed button lights it
				// again; stage rows, ids 1 to 15, scroll the list instead.
				if(state.pressedId!=0 && state.pressedId> 100) {
					if(findButton(event.getX(), event.getY())==state.pressedId) {
						state.pressActive = true;
					}	
				} else if(state.getScreen() == 5) {
					// Scrolling happens only when the gesture began inside the list band between
					// the two bars.
					if(state.touchStart.getY()>barHeight && state.touchStart.getY()<screenWidth-barHeight) {
						scrollLevelList(dx, dy);
					}
					// lastTouch advances only here, so dx and dy are deltas per event while the
					// list is dragged.
					state.lastTouch.set(state.touchPos);
				}
			}
			
		} else if(event.getAction()==MotionEvent.ACTION_UP) {
			// A release fires only when it lands on the same id that was pressed.
			if(state.touchMode == 1 && state.pressedId!=0) {
				int n = findButton(event.getX(), event.getY());
				// level rows only count as pressed if the list was hardly scrolled
				if(n==state.pressedId && (n>100 || state.touchTravel.getY()<rowHeight)) {
					// Example: with rowHeight 50, a row gesture whose vertical travel totals 30
					// pixels opens the stage, while 60 pixels counts as a scroll and opens
					// nothing. recordPress sees every id fired on these screens.
					onButtonPressed(state.pressedId);
					recordPress(state.pressedId);
				}
			}
			// Every release, and every secondary pointer release, ends the gesture and clears the
			// highlight.
			state.touchMode = 0;
			state.pressedId = 0;
			state.pressActive = false;
		} else if(event.getAction()==MotionEvent.ACTION_POINTER_UP) {
			state.touchMode = 0;
			state.pressedId = 0;
			state.pressActive = false;
		}
		// Menu events are always reported as handled.
		return true;
	}
	
	// Level moving
	private boolean handleLevelTouch(MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN) {
			// Buttons win over pieces: a piece is looked up only when no bar button is under the
			// finger.
			state.pressedId = findButton(event.getX(), event.getY());
			if(state.pressedId == 0) {
			
				// screenToNearestCell snaps the touch to a cell that a piece can stand on.
				Offset near = screenToNearestCell(state.touchPos.getX(), state.touchPos.getY(), state.camera, state.zoom);
				Offset cell = near==null ? screenToCell(state.touchPos.getX(), state.touchPos.getY(), state.camera, state.zoom) : near;
				Piece piece = state.level.findObjectAt(cell);		
			
				if(piece!=null) {
					// Only unpinned pieces (getPinned 0) of kind above 100 can be dragged. Touching
					// any piece closes the win dialog, even one that cannot move.
					if(piece.getPinned()==0 && piece.kind>100) {
						// start dragging this piece
						state.touchMode = 1;
						state.level.selection = piece;
						state.dropCell.set(piece.position.dx, piece.position.dy);
					}
					state.winDialogOpen = false;
				}	
			} else if(state.pressedId>0) {								
				// A bar button press plays sound 1 and lights up; the click itself waits for
				// ACTION_UP.
				if(state.soundOn) playSound(1, true);
				state.pressActive = true;
			}			
			
		} else if(event.getAction()==MotionEvent.ACTION_MOVE) {
			// In this handler touchMode 1 is set only when a draggable piece was touched.
			if(state.touchMode == 1) {	
				
				if(state.pressedId==0) {
					
					// nearest centered grid square
					Offset near = screenToNearestCell(state.touchPos.getX(), state.touchPos.getY(), state.camera, state.zoom);
					Offset cell;
					if(near==null) {
						cell = screenToCell(state.touchPos.getX(), state.touchPos.getY(), state.camera, state.zoom);
					} else {
						cell = near;
					}
					
					// A cell without a map element is off the board; the drop cell still follows
					// the finger there, and ACTION_UP rejects it.
					if(state.level.findMapElementAt(cell)!=null) {
						
						Piece p = state.level.findObjectAt(cell);
						// When the snapped cell is taken, including the dragged piece's own cell,
						// the drop moves to the free neighbour closest to the finger.
						if(cell.equals(state.level.selection.position) || p!=null) {
							
							// the desired square is taken, measure the distances of the 6 surrounding squares
							int length = moveOrder.length;
							// Each neighbour centre is projected to the screen with the current
							// camera and zoom and measured against the finger in pixels.
							for(int n=0; n<length; n++) {
								Offset ng = Offset.offsetFor(moveOrder[n]);
								tempCell.dx = cell.dx+ng.dx;
								tempCell.dy = ng.dy+cell.dy;
								Coordinates cds = cellToScreen(tempCell, state.camera, state.zoom);
								moveDistances[n] = Math.hypot(state.touchPos.getX()-cds.getX(), state.touchPos.getY()-cds.getY());
							}
							
							// sort by distance
							boolean b = true;
							// Bubble sort over six entries that swaps moveOrder along with
							// moveDistances, so each direction keeps its distance. moveOrder keeps
							// this order into the next event, where it is measured and sorted
							// again.
							while(b) {
								b = false;
								for(int n=0; n<length-1; n++) {
									if(moveDistances[n]>moveDistances[n+1]) {
										double dx = moveDistances[n+1];
										moveDistances[n+1] = moveDistances[n];
										moveDistances[n] = dx;
										int x = moveOrder[n+1];
										moveOrder[n+1] = moveOrder[n];
										moveOrder[n] = x;										
										b = true;
									}
								}
							}
							
							// nearest free square
							for(int n=0; n<length; n++) {
								Offset ng = Offset.offsetFor(moveOrder[n]);
								tempCell.dx = cell.dx+ng.dx;
								tempCell.dy = ng.dy+cell.dy;
								// The first neighbour in distance order that is on the board and
								// empty wins; if none is free, cell stays on the occupied square
								// and ACTION_UP refuses the drop.
								if(state.level.findMapElementAt(tempCell)!=null && state.level.findObjectAt(tempCell)==null) {
									cell = tempCell;
									break;
								}
							}
						}
						// dropCell copies the values, so cell can point at tempCell here.
						state.dropCell.set(cell.dx, cell.dy);
					} else {
						// Off the grid
						state.dropCell.set(cell.dx, cell.dy);					
					}
				} else if(findButton(event.getX(), event.getY())==state.pressedId) {
					state.pressActive = true;
				}
			}			
			
		} else if(event.getAction()==MotionEvent.ACTION_UP) {
			// A drop needs an active drag, no button press, an on-board target that no piece
			// holds, and a selected piece.
			if(state.touchMode==1 && state.pressedId==0 && state.dropCell!=null && state.level.findMapElementAt(state.dropCell)!=null
					&& state.level.findObjectAt(state.dropCell)==null && state.level.selection!=null) { 
				
				// The piece's history entry is found by its current cell and encode(). This
				// must run before the cell is changed below, or the entry no longer matches. A
				// hand move removes that entry and does not add a new one.
				int size = state.level.history.size();
				for(int n=0; n<size; n++) {
					Piece p = (Piece) state.level.history.get(n);
					if(p.position.equals(state.level.selection.position) && p.encode()==state.level.selection.encode()) {
						state.level.history.remove(n);
						break;
					}
				}
				
				// The piece is moved by rewriting its cell. The piece object stays the same, so
				// lists that hold it, such as historyAlt, still refer to it.
				state.level.selection.position.set(state.dropCell.dx, state.dropCell.dy);
				
				if(state.soundOn) {
					// The move sound depends on the piece's kind and color through
					// SoundManager.soundKeyFor.
					playSound(SoundManager.soundKeyFor(state.level.selection.kind, state.level.selection.color), false);
				}
				// currentIndex counts moves: update saves progress only while it is above 0, and a
				// progress reset sets it back to 0.
				state.level.currentIndex++;
				// needsUpdate hands the move to the update thread, which runs enableMirror and
				// checks for a solve.
				needsUpdate = true;												
			} 
			// A bar button fires when the release is over the button pressed at ACTION_DOWN.
			if(state.pressedId!=0 && findButton(event.getX(), event.getY())==state.pressedId) {										 					
				onButtonPressed(state.pressedId);
			}
			
			state.touchMode = 0;
			state.pressedId = 0;
			state.pressActive = false;
		} else if(event.getAction()==MotionEvent.ACTION_POINTER_UP) {
			state.touchMode = 0;
			state.pressedId = 0;
			state.pressActive = false;
		}		
		return true;
	}
	
	/**
	 * Dispatches a button or row id. An open dialog or store gets the first chance, and its cases
	 * return. Other ids fall through to the switch for the current screen and then to the shared
	 * switch at the end.
	 */
	private void onButtonPressed(int n) {		
		if(state.dialogOpen) {			
			switch(n) {
			case 201: // accept
				// Accepting the rate or like prompt stores the star total plus 60 as the next
				// threshold. Example: at 35 stars the prompt comes back once selectedIndex reaches
				// 95, which onWinAnimationDone checks.
				if(state.dialog.type==11) {
					saveData.putInt("msg.rategame", selectedIndex+60);
				} else if(state.dialog.type==12) {
					saveData.putInt("msg.facelike", selectedIndex+60);
				}
				state.dialogOpen = false;
				return;
			case 202: // not now
				state.dialogOpen = false;
				return;
			case 203: // confirm
				// Confirm runs the dialog's action by type before the dialog closes.
				onDialogConfirmed(n);
				state.dialogOpen = false;
				return;
			default:
				break;
			}
		}		
	
		if(state.storeOpen) {			
			switch(n) {
			// Store rows 172 to 176 each show a wait toast and send messages 102 to 106 to
			// GameActivity.handler, where handling continues.
			case 172:
				Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
				GameActivity.handler.sendEmptyMessage(102);
				return;
			case 173:
				Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
				GameActivity.handler.sendEmptyMessage(103);
				return;
			case 174:
				Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
				GameActivity.handler.sendEmptyMessage(104);
				return;
			case 175:
				Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
				GameActivity.handler.sendEmptyMessage(105);
				return;
			case 176:
				Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
				GameActivity.handler.sendEmptyMessage(106);
				return;
			case 177: // 2nd episode purchase
				// The second-episode row checks both GameActivity and saveData before sending
				// message 107.
				if(GameActivity.hasPart2() || saveData!=null && saveData.hasPart2()) {
					Toast.makeText(context, resources.getString(R.string.youalreadyhaveit), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
					GameActivity.handler.sendEmptyMessage(107);
				}
				return;
			case 178: // remove ads
				buyAdFree();
				return;
			default:
				break;
			}
		}
		
		// On the stage list, ids 1 to 99 are stage rows. A stage state of 0 opens the stage, 1
		// shows buy dialog 31 for the row, 3 shows dialog 33, and any other state does nothing.
		if(state.getScreen() == 5) {
			if(n>0 && n<100) {		

				int n2 = saveData.getStageState(n);		
				if(n2!=0) {
					if(n2==1) {					
						pendingBuyCode = n;
						showDialog(31);
						return;
					}
					// not open or purchased, but pack was...
					if(n2==3) {
						showDialog(33);
					}
					return;
				}
				
				// entering this level
				setStage(n, nextOpenSubLevel(n));
				state.direction = Timing.DIR_FORWARD;
				levelReady = false;
				gameStarted = true;
			}			
		} else if(state.getScreen() == 15) {
			switch(n) {
			case 161: // win dialog button
			// The nextLevelButton state comes from updateLevelButtons: 1 returns to the stage
			// list, 0 advances, and any other state does nothing. The win dialog button shares
			// this path.
			case 141: // next level
				if(nextLevelButton.getState()==1) {
					clearParticles();
					showLevelSelection();					
				}
			
				if(nextLevelButton.getState()==0) {
					// Inside a stage the next sublevel opens; after sublevel 20 the next stage
					// opens at its first unfinished sublevel. paused blocks touches until
					// setScreen clears it when the new level is shown, or until 5000 ms pass.
					if(stageSubCode<20) {
						setStage(stageCode, stageSubCode+1);
						state.direction = Timing.DIR_FORWARD;
						paused = true;
						pauseStartTime = System.currentTimeMillis();
						levelReady = false;
						gameStarted = true;
					
					// next stage
					} else {
						setStage(stageCode+1, nextOpenSubLevel(stageCode+1));
						state.direction = Timing.DIR_FORWARD;
						paused = true;
						pauseStartTime = System.currentTimeMillis();	
						levelReady = false;
						gameStarted = true;
					}
					// Advancing hides the glow on the next-level button and closes the win dialog.
					state.nextLevelEffect.setFinished(true);
					state.winDialogOpen = false;
					break;
				}
				return;
				
			case 142: // prev level
				// Back steps one sublevel, or from sublevel 1 to the previous stage's
				// lastOpenSubLevel; on stage 1 sublevel 1 nothing loads, but the win dialog still
				// closes.
				if(prevLevelButton.getState()==0) {
					// go to the previous sublevel if not the first
					if(stageSubCode>1) {
						setStage(stageCode, stageSubCode-1);
						state.direction = Timing.DIR_BACK;
						paused = true;
						pauseStartTime = System.currentTimeMillis();
						levelReady = false;
						gameStarted = true;
							
					// previous stage, else nothing happens.
					} else if(stageCode>1) {
						setStage(stageCode-1, lastOpenSubLevel(stageCode-1));
						state.direction = Timing.DIR_BACK;
						paused = true;
						pauseStartTime = System.currentTimeMillis();
						levelReady = false;
						gameStarted = true;							
					}
					state.winDialogOpen = false;					
					break;
				}
				return;
				
			case 143: // try and use hint
				// Hints work only on an unsolved level. With no hints left, dialog 51 appears and
				// its confirm opens the store; with confirmation on, dialog 3 asks first and its
				// confirm calls useHint.
				if(!state.level.isSolved()) {
					// out of hints?
					if(saveData.getHints()==0) {
						showDialog(51);
						break;
					}
					if(state.confirmHints) {
						showDialog(3);
						break;
					}
					useHint();
					break;
				}
				return;
				
			case 162: // close win dialog
				state.winDialogOpen = false;
				break;
				
			case 1001:
				// Saves a screenshot named after the current level.
				saveScreenshot(StageInfo.levelName(stageCode, stageSubCode));
				break;
			default:
				break;
			}
		}
		
		// Ids shared across screens. 111 is the back button on both the level and the settings
		// screen, and it always returns to the stage list.
		switch(n) {
		case 111: // main menu
			clearParticles();
			showLevelSelection();
			break;					
		case 112: // quit
			showDialog(1);
			break;
		case 113: // settings
			state.direction = Timing.DIR_FORWARD;
			setScreen(8);
			break;
		case 114: // open normal store
			state.storeOpen = true;
			break;	
		case 115: // continue saved level
			// Continue resumes the saved stage, sublevel and label.
			stageCode = saveData.getSavedStage();
			stageSubCode = saveData.getSavedSubLevel();
			stageLabel = saveData.getSavedLabel();
			state.direction = Timing.DIR_FORWARD;
			levelReady = false;
			gameStarted = true;
			break;		
		case 126: // rate
			showDialog(15);
			break;
		case 132: // share
			GameActivity.handler.sendEmptyMessage(7);
			break;
		case 134: // facebook like
			Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
			GameActivity.handler.sendEmptyMessage(6);
			break;	
		case 135: // remove ads
			buyAdFree();
			break;
		case 151: // toggle sound
			state.soundOn = !state.soundOn;
			saveData.setSoundOn(state.soundOn);			
			break;
		case 152: // toggle hint confirmation
			state.confirmHints = !state.confirmHints;
			saveData.setConfirmHints(state.confirmHints);
			break;
		case 153: // change locale
			// The locale index cycles through Codes.LOCALE_CODES and wraps to 0. Example: with 15
			// codes, index 14 becomes 0.
			state.localeIndex = (state.localeIndex+1)%Codes.LOCALE_CODES.length;
			saveData.putInt("locale.index", state.localeIndex);
			applyLocale();
			break;		
		case 154: // reset
			showDialog(2);			
			break;
		case 155: // more games
			GameActivity.handler.sendEmptyMessage(8);				
			break;
		case 156: // info
			showDialog(4);
			break;
		case 179: // close normal store
			state.storeOpen = false;
			break;
		case 1002:
			stageCode = 1;
			stageSubCode = 1;
			stageLabel = "";
			// 1002 starts at stage 1 sublevel 1 and lets update walk through every level, saving a
			// screenshot of each.
			autoAdvance = true;
			break;
		case 1003:
			// 1003 opens stage 1 sublevel 26 directly, with a null label.
			stageCode = 1;
			stageSubCode = 26;
			stageLabel = null;
			state.direction = Timing.DIR_FORWARD;
			levelReady = false;
			gameStarted = true;
			break;
		default:
			break;
		}
		
	}
	
	// keeps the last 16 settings presses and checks them for codes
	private void recordPress(int n) {
	
		// The list holds at most 16 ids: when a 17th arrives, the oldest is dropped and the check
		// runs, so nothing is checked before 17 presses.
		pressHistory.add(Integer.valueOf(n));
		if(pressHistory.size()>16) {
			pressHistory.remove(0);
			StringBuffer sb = new StringBuffer();
			// Sound, hint-confirm and locale presses map to A, B and C. Other ids add nothing, so
			// the string gets shorter than 16 and cannot match if any other button was pressed in
			// between.
			for(Integer xx : (ArrayList<Integer>) this.pressHistory) {
				if(xx.intValue()==151) {
					sb.append("A");
				} else if(xx.intValue()==152) {
					sb.append("B");
				} else if(xx.intValue()==153) {
					sb.append("C");
				}
			}
			
			if(sb.toString().equalsIgnoreCase("BCAABCBBBCACCBAC")) {
				// A match sets 20 stars on stages 1 to 14, adds 20 hints and recounts progress.
				if(saveData!=null) {
					for(int i=1; i<15; i++) {	
						saveData.setStars(i, 20);
					}
					saveData.setHints(saveData.getHints()+20);
					refreshProgress();
				}
			} else if(sb.toString().equalsIgnoreCase("AABCAABAAACABAAC")) {
				StringBuffer sb2 = new StringBuffer();
				for(int i=0; i<2; i++) {
					if(i==0) {
						sb2 = null;
					} else {
						sb2.append(false);
					}
				}
			}
		}
	}
	
	// remove ads
	private void buyAdFree() {
		
		// have we bought this yet?
		if(GameActivity.hasAdFree() || saveData!=null && saveData.hasAdFree()) {
			// Both the activity and the saved data are checked for the ad-free flag; message 108
			// goes out only when neither has it.
			Toast.makeText(context, resources.getString(R.string.youalreadyhaveit), Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
			GameActivity.handler.sendEmptyMessage(108);
		}
	}
	
	// change language
	private void applyLocale() {
		// Maps locale codes 0 to 14 to handler messages 20 to 34; a code outside that range sends
		// nothing. Example: code 3 sends 23.
		switch(Codes.LOCALE_CODES[state.localeIndex]) {
		case 0:
			GameActivity.handler.sendEmptyMessage(20);
			break;
		case 1:
			GameActivity.handler.sendEmptyMessage(21);
			break;
		case 2:
			GameActivity.handler.sendEmptyMessage(22);
			break;
		case 3:
			GameActivity.handler.sendEmptyMessage(23);
			break;
		case 4:
			GameActivity.handler.sendEmptyMessage(24);
			break;
		case 5:
			GameActivity.handler.sendEmptyMessage(25);
			break;
		case 6:
			GameActivity.handler.sendEmptyMessage(26);
			break;
		case 7:
			GameActivity.handler.sendEmptyMessage(27);
			break;
		case 8:
			GameActivity.handler.sendEmptyMessage(28);
			break;
		case 9:
			GameActivity.handler.sendEmptyMessage(29);
			break;
		case 10:
			GameActivity.handler.sendEmptyMessage(30);
			break;
		case 11:
			GameActivity.handler.sendEmptyMessage(31);
			break;
		case 12:
			GameActivity.handler.sendEmptyMessage(32);
			break;
		case 13:
			GameActivity.handler.sendEmptyMessage(33);
			break;
		case 14:
			GameActivity.handler.sendEmptyMessage(34);
			break;
		default:
			break;
		}
				
	}
	
	// set stage values
	private void setStage(int x, int y) {
		// The saved label is kept only when the target is exactly the saved stage and sublevel;
		// any other level starts with an empty label.
		if(x==saveData.getSavedStage() && y==saveData.getSavedSubLevel()) {
			stageLabel = saveData.getSavedLabel();
		} else {
			stageLabel = "";
		}
		stageCode = x;
		stageSubCode = y;
	}
	
	/**
	 * Closes the win dialog and switches to screen 5 with the default transition direction.
	 */
	public void showLevelSelection() {
		state.winDialogOpen = false;
		state.direction = Level.DEFAULT_DIRECTION;
		setScreen(5);			
	}
	
	// confirmed dialog actions
	private void onDialogConfirmed(int n) {
		switch(state.dialog.type) {
		case 1: // quit
			GameActivity.handler.sendEmptyMessage(0);
			break;
			
		case 2: // reset progress
			// Reset clears the stars of stages 1 to 15, writes empty progress with both first
			// arguments 1 and 0, and marks the level as unmoved so the next update does not save
			// it again.
			for(int i=1; i<=15; i++) {
				saveData.setStars(i, 0);
			}
			saveData.saveProgress(1,1,1,"");
			saveData.saveProgress(0,1,1,"");			
			state.hasSavedGame = false;
			stageCode = 1;
			stageSubCode = 1;
			stageLabel = "";
			if(state.level!=null) {
				state.level.modified = false;				
				state.level.currentIndex = 0;
			}
			refreshProgress();			
			break;
			
		case 3: // use hint
			useHint();		
			break;
			
		case 11:
		case 15: // rate
			// Rate dialogs set msg.rategame to -1 and like dialogs set msg.facelike to -1;
			// onWinAnimationDone skips a prompt whose key is not above 0.
			saveData.putInt("msg.rategame",-1);
			Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
			GameActivity.handler.sendEmptyMessage(3);
			break;
			
		case 12:
			saveData.putInt("msg.facelike",-1);
			GameActivity.handler.sendEmptyMessage(6);
			break;
			
		case 13:
			saveData.putInt("msg.facelike",-1);
			GameActivity.handler.sendEmptyMessage(6);
			break;
						
		case 31: // buy stage
			// pendingBuyCode indexes Codes.STAGE_MESSAGES to choose the handler message for that
			// stage.
			if(GameActivity.ownsStage(pendingBuyCode) || saveData!=null && saveData.ownsStage(pendingBuyCode)) {
				Toast.makeText(context, resources.getString(R.string.youalreadyhaveit), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(context, resources.getString(R.string.pleasewait), Toast.LENGTH_LONG).show();
				GameActivity.handler.sendEmptyMessage(Codes.STAGE_MESSAGES[pendingBuyCode]);
			}		
			break;	
		case 51: // open store
			state.storeOpen = true;	
			break;
		default:
			break;
		}		
	}	
	
	// show dialog
	public void showDialog(int n) {
		// Replaces any open dialog; findButton then routes touches only to its options.
		state.dialog = new DialogState(n);
		state.dialogOpen = true;
	}
	
	// sublevel to open in a stage, starting over after the last one
	private int nextOpenSubLevel(int n) {
		// Example: 5 stars opens sublevel 6; 20 stars, a finished stage, starts over at 1.
		int ix = saveData.getStars(n);
		if(ix<20) ix++;
		else ix=1;			
		return ix;
	}
	
	// sublevel to open in a stage when going back
	private int lastOpenSubLevel(int n) {
		// Example: 5 stars gives sublevel 6; 20 stars gives 20, the last sublevel.
		int ix = saveData.getStars(n);
		return ix<20 ? ix+1 : 20;
	}
	
	// Spend a hint on a random misplaced piece
	private void useHint() {
		
		// Only pieces that differ from the solution are candidates. Pieces pinned with 1 and
		// kinds 11 and 12 are never moved.
		if(saveData.getHints()>=1) {
			
			// pieces that are not yet in their solution place
			ArrayList<Piece> list = new ArrayList<Piece>();
			// A piece counts as misplaced when hintLevel has no piece with the same encode() at
			// its cell.
			for(Piece p : (ArrayList<Piece>) state.level.objects) {			
				if(p.getPinned()!=1 && p.kind!=11 && p.kind!=12) {
					int n = p.encode();
					Piece hp = hintLevel.findObjectAt(p.position);
					if(hp!=null && hp.encode()==n) continue;				
					list.add(p);
				}
			}
			
			int ln = list.size();
			if(ln>0) {
				// One candidate is picked at random with the shared Random.
				Piece p = list.get(random.nextInt(ln));
				int n = p.encode();
				// Walks the solution pieces with the same encode(); the first target cell that is
				// empty or held by a different piece is used.
				for(Piece hp : (ArrayList<Piece>) hintLevel.objects) {
					if(n!=hp.encode()) continue;
					
					Piece p2 = state.level.findObjectAt(hp.position);
					
					// the solution spot is empty, move here
					if(p2==null) {
						// A hint is charged only when a piece actually moves. The moved piece is
						// marked in both historyAlt and history.
						p.position = new Offset(hp.position.dx,hp.position.dy);
						needsUpdate = true;
						state.level.historyAlt.add(p);
						saveData.setHints(saveData.getHints()-1);
						state.level.history.add(p);
						state.level.currentIndex++;
						break;
					}
					
					// do not try to swap with an item that is already correct
					if(n == p2.encode()) continue;
					// Otherwise the piece at the target and the chosen piece trade cells.
					p2.position = new Offset(p.position.dx,p.position.dy);
					p.position = new Offset(hp.position.dx,hp.position.dy);
					needsUpdate = true;
					state.level.historyAlt.add(p);
					saveData.setHints(saveData.getHints()-1);
					state.level.history.add(p);
					state.level.currentIndex++;
					break;
				}		
				
				// The hint effect goes to the chosen piece's cell after the loop, whether or not
				// the piece moved.
				Coordinates cds = new Coordinates(cellToScreenX(p.position.dx), cellToScreenY(p.position.dy));
				state.particles.add(new Effect(5, currentTime, cds));			
			}
			list.clear();
		}
	}
	
	// Draw the level background into the cached bitmap
	private void cacheLevelBitmap(Level2 lv2) {
		// The bitmap is created once at full screen size and redrawn in place; render draws it in
		// place of the static level layers.
		if(bitmapCache.levelBitmap==null) {
			bitmapCache.levelBitmap = Bitmap.createBitmap(screenOrientation, screenWidth, Bitmap.Config.ARGB_8888);
		}

		Canvas canvas = new Canvas(bitmapCache.levelBitmap);		
		canvas.setDensity(Bitmap.DENSITY_NONE);
		tempRectF.set(0,0,screenOrientation,screenWidth);
		titlePaint.setARGB(255, 0, 0, 0);
		canvas.drawRect(tempRectF, titlePaint);
		
		drawBackground(canvas);
		
		// Same camera translation and zoom about the screen centre as render uses for screen 15,
		// without the transition offsets.
		canvas.translate(-state.camera.getX(), -state.camera.getY());
		canvas.scale(state.zoom,state.zoom, centerX+state.camera.getX(), centerY+state.camera.getY());
		
		drawLevel(canvas, lv2);		
	}
	
	// renders the screen into a jpg in the screenshots folder
	protected void saveScreenshot(String filename) {
		Bitmap bmp = Bitmap.createBitmap(screenOrientation, screenWidth, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		canvas.setDensity(Bitmap.DENSITY_NONE);
		// render draws into the off-screen bitmap only when surfaceReady is true.
		render(canvas);
	    // Writes to a screenshots folder under external storage; failures are only printed.
	    File mFolder = new File(Environment.getExternalStorageDirectory().toString()+File.separator+"screenshots");
	    try{  
	        if(!mFolder.exists()){
	            mFolder.mkdirs();
	        }
	    }catch (Exception e) {
	        e.printStackTrace();
	    }
		
	    if(bmp == null){
	         System.out.println("bmp is null");
	    }else{
	         String strPath = mFolder.getPath()+File.separator+filename+".jpg";   
	         File fPath = new File(strPath);
	         try {
	             OutputStream fOutputStream = new FileOutputStream(fPath); 
	             // JPEG at quality 85.
	             bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOutputStream);
	             fOutputStream.flush();
	             fOutputStream.close();
	         } catch (FileNotFoundException e) {
	             e.printStackTrace();
	         } catch (IOException e) {
	             e.printStackTrace();
	         }
	    }
	}
	
	// maximum limits for a panning level selection
	private void scrollLevelList(float dx, float dy) {
		if(state.getScreen() == 5) {
			float x = state.listScroll.getX()+dx;
			float y = state.listScroll.getY()+dy;
			float maxY;
			if(state.getScreen()==5) {
				// maxY is the height of the rows below the top bar minus the visible band.
				// Example: barHeight 70, rowHeight 50, rowGap 11 and screenWidth 600 give
				// 70+61*15+11-600+70 = 466 pixels of scroll; a list that fits gives 0.
				maxY = Math.max(0.0F, barHeight+(rowHeight+rowGap)*15+rowGap-screenWidth+barHeight);
			} else {
				maxY = 0.0F;
			}
			state.listScroll.setX(x);
			// Both checks set x to 0, so the list never scrolls sideways.
			if(x<=0) state.listScroll.setX(0);
			if(x>=0) state.listScroll.setX(0);
			state.listScroll.setY(y);
			if(y<=0) state.listScroll.setY(0);
			if(y>=maxY) state.listScroll.setY(maxY);
		}
	}

	/**
	 * Do one update step.
	 */
	@Override
	public void update() {
		// Runs on the update thread; nothing happens until state is ready and initGame has set
		// started.
		super.update();
		if(!state.ready || !state.started) return;
		if(state.started) bitmapCache.tick();
		long startTime = System.currentTimeMillis();
		
		if(needsStrings) {
			// Text sizes are refitted here when needsStrings is set.
			updateTextSizes();
		}
		
		// a piece was moved
		if(needsUpdate && state.level!=null) {
			// enableMirror runs once per move, or once after a level load, not every tick.
			state.level.enableMirror();			
			// Each evaluated move asks render to redraw the cached level bitmap.
			this.renderNeeded = true;
			
			// A solved level runs the win sequence. A level that was solved before and has since
			// been moved away from its solution only loses its star effects.
			if(state.level.isSolved()) {
				onLevelSolved(startTime);
			} else if(state.level.modified) {
				removeBlockers();
			}
			
			// save the progress of an unsolved level
			if(!state.level.modified && state.level.currentIndex>0) {
				// A level not yet solved, with at least one move, is saved with 1 and the
				// encodeProgress string; otherwise 0 and an empty string are written.
				saveData.saveProgress(1, stageCode, stageSubCode, encodeProgress());
				continueLabel = StageInfo.title(stageCode,stageSubCode);
				state.hasSavedGame = true;
			} else {
				saveData.saveProgress(0, stageCode, stageSubCode, "");
			}
			
			needsUpdate = false;
			// After a load, the first evaluated update switches to the level screen, refreshes the
			// arrow buttons, moves old particles out and adds the tutorial hints.
			if(levelChanged) {
				setScreen(15);
				updateLevelButtons();
				clearParticles();
				addAdvice(stageCode,stageSubCode);				
				levelChanged = false;
			}
		}		
		
		// did we need fix the level buttons?
		if(needsRefresh) {
			refreshProgress();
			updateLevelButtons();
			needsRefresh = false;
		}	
		
		// time to animate the star win...
		if(state.level!=null && state.level.modified && lastReleaseTime!=-1L && startTime>lastReleaseTime) {								
			// onLevelSolved sets lastReleaseTime 1000 ms ahead, so the dialog opens about a second
			// after the solve; onWinAnimationDone then sets it to -1, so this runs once.
			onWinAnimationDone(startTime);					
		}
		
		// All three particle lists advance on every tick, whatever screen is shown.
		Particle.updateAll(state.particles, false, currentTime, previousTime, renderThread.getDelta(), 0, true);
		Particle.updateAll(state.effects, false, currentTime, previousTime, renderThread.getDelta(), 0, true);
		Particle.updateAll(state.overlayParticles, false, currentTime, previousTime, renderThread.getDelta(), 0, false);		
		
		// step through all levels, saving a screenshot of each
		if(autoAdvance && nextAdvanceTime < startTime) {
			// Every 2000 ms the previous sublevel is saved as a screenshot and the next one is
			// loaded. After sublevel 21 it moves on to sublevel 1 of the next stage, and it stops
			// once stageCode reaches 15.
			saveScreenshot(StageInfo.levelName(stageCode, stageSubCode-1));	
			loadLevel(stageCode, stageSubCode, "");
			stageSubCode++;
			nextAdvanceTime = 2000L+startTime;
			if(stageSubCode==22) {
				stageCode++;
				stageSubCode = 1;
			}
			if(stageCode>=15) {
				autoAdvance = false;
			}
		}
		
		// currentTime counts update ticks, not milliseconds; effects are stamped with it.
		currentTime += 1L;
		
		// updateCount adds up the milliseconds spent in update.
		updateCount += (System.currentTimeMillis()-startTime);
	
		updateFrameWindow(startTime);
	}
	
	// reads the stage states and star counts, sums up all stars
	public void refreshProgress() {
		// selectedIndex becomes the total stars over all stage rows, which the rate and like
		// prompts compare against. gridX and gridY are indexed by row id, 1 to 15, and nothing is
		// read before initGame builds the rows.
		this.selectedIndex = 0;
		if (cachedBeams==null) return;
		for(Button b : (ArrayList<Button>) this.cachedBeams) {
			int n = b.getId();
			gridX[n] = saveData.getStageState(n);
			gridY[n] = saveData.getStars(n);
			selectedIndex+=gridY[n];
		}
	}
	
	// encodes the current level state for saving
	private String encodeProgress() {		
		// Keeps only buildOrdering() values of -1 or more, joined with ';' and a trailing ';'. Example:
		// values 3, -2, -1, 5 give "3;-1;5;". loadLevel parses this same format back.
		Sequenced ps = state.level.buildOrdering(hintLevel);
		// Two passes: the first counts the kept values to size the array, the second copies them
		// in.
		int n = 0;		
		for(int i=0; i<ps.items.size(); i++) {
			if(((Integer) ps.items.get(i)).intValue()>=-1) n++;
		}
		int[] aa = new int[n];
		int k = 0;
		for(int i=0; i<ps.items.size(); i++) {
			if(((Integer) ps.items.get(i)).intValue()>=-1) {
				aa[k] = (Integer) ps.items.get(i); 
				k++;
			}
		}
		String s = new String();
		for(int i=0; i<aa.length; i++) {
			s+= aa[i]+";";
		}
		return s;
	}

	// keep top level buttons up to date
	private void updateLevelButtons() {
		// Next button: past sublevel 20 it takes the next stage's state; otherwise it is open (0)
		// when the next sublevel is at most one past the stars, else 4. Example: with 5 stars,
		// sublevel 5 can go on to 6, but on sublevel 6 the next one, 7, gives 4.
		int n = stageSubCode+1;
		int nextStageCode = this.stageCode;
		if(n>20) {
			nextLevelButton.setState(saveData.getStageState(nextStageCode+1));
		} else if(n<=(saveData.getStars(nextStageCode)+1)) {
			nextLevelButton.setState(0);
		} else {
			nextLevelButton.setState(4);
		}
		// Previous button: inside a stage it is always open; from sublevel 1 it takes the previous
		// stage's state, and before stage 1 it is 5.
		n = stageSubCode-1;
		nextStageCode = this.stageCode;
		if(n<1) {
			nextStageCode--;
			if(nextStageCode<1) {
				prevLevelButton.setState(5);
			} else {
				prevLevelButton.setState(saveData.getStageState(nextStageCode));
			}
		} else {					
			prevLevelButton.setState(0);
		}		
	}
	
	// destroy blocker particles
	private void removeBlockers() {
		// Ends every effect with id 3, the kind onLevelSolved spawns for collected items.
		for(Particle ob : (ArrayList<Particle>) state.particles) {
			if(ob.effectId==3) {
				ob.setFinished(true);
			}
		}		
	}
	
	// level solved: save it once, then keep spawning star effects
	private void onLevelSolved(long startTime) {
		// The one-time part runs while modified is false: it marks the level, blocks touches with
		// paused, records the win and clears the saved progress so the continue button goes away.
		if(!state.level.modified) {
			state.level.modified = true;
			paused = true;
			pauseStartTime = System.currentTimeMillis();
			// winPending is set only when this sublevel is beyond the stars recorded for the
			// stage, that is, on a first solve.
			if(saveData.getStars(stageCode)<stageSubCode) {
				this.winPending  = true; 
			}
			saveData.markCompleted(stageCode, stageSubCode);
			needsRefresh = true;
			
			saveData.saveProgress(1, 1,1,"");
			saveData.saveProgress(0, 1,1, "");
			state.hasSavedGame = false;
			stageLabel = "";
		}
		
		// A star effect in each collected item's color is spawned, and the next burst waits until
		// 1000 ms have passed.
		if(startTime>lastReleaseTime) {
			for(Piece piece : (ArrayList<Piece>) state.level.collectedItems) {
				Coordinates cds = new Coordinates(cellToScreenX(piece.position.dx), cellToScreenY(piece.position.dy));				
				Effect ef = new Effect(3, currentTime, cds);
				ef.setColor(piece.color);
				this.state.particles.add(ef);
			}
			lastReleaseTime = 1000L + startTime;
		}
		
		// Sound 2 plays on each update that finds the level solved.
		if(state.soundOn) {playSound(2,false);}
		
		if(state.effects!=null) {
			for(Particle a : (ArrayList<Particle>) state.effects) {
				// An alphaStep of -10 applies to kind-4 effects, the tutorial arrows and texts from
				// addAdvice.
				if(a.effectId == 4) {
					a.alphaStep = -10;
				}
			}
		}		
	}
	
	// win animation finished, show the win dialog
	private void onWinAnimationDone(long startTime) {
		
		// Dialog 21 is the default when the last sublevel of a stage is solved for the first time;
		// 22 or 23 replace it when every stage of that group is finished.
		int n = 21;
		if(winPending) {			
			// won the last level of a stage? 
			if(stageSubCode==20) {	

				if(stageCode<10) {
					// all stages of chapter 1 finished?
					boolean b = true;
					// Stages 1 to 9 form one group and stages 10 to 14 the other; each stage needs
					// a stored value of at least 20 under its STAGE_KEYS entry.
					for(int i=1; i<10; i++) {
						if(preferences.getInt(GameSaveData.STAGE_KEYS[i], 0)<20) {
							b = false;
							break;
						}
					}
					if(b) {
						n = 22;
					}
				} else {
					// all stages of chapter 2 finished?
					boolean b = true;
					for(int i=10; i<15; i++) {
						if(preferences.getInt(GameSaveData.STAGE_KEYS[i], 0)<20) {
							b = false;
							break;
						}
					}
					if(b) {
						n = 23;
					}				
				}
				showDialog(n);
				// Finishing a stage for the first time adds 2 hints.
				saveData.setHints(saveData.getHints()+2);
				
			// beat just a normal level
			} else {
				// For other first solves, the rate prompt (default threshold 30 stars) comes
				// before the like prompt (default 70); a key of -1 turns its prompt off.
				int n2 = saveData.getInt("msg.rategame",30);
				if(n2>0 && selectedIndex>=n2) {
					showDialog(11);
				} else {
					n2 = saveData.getInt("msg.facelike",70);
					if(n2>0 && selectedIndex>=n2) {
						showDialog(12);
					}
				}
			}
			
			winPending = false;
		}
	
		// Setting lastReleaseTime to -1 stops update from calling this again.
		lastReleaseTime = -1L;
		winDialogOpenTime = startTime;
		state.winDialogOpen = true;
		// The next-level glow shows after every dialog except 23.
		if(n!=23) state.nextLevelEffect.setFinished(false);
		paused = false;		
	}
	
	/**
	 * Renders the game on the canvas
	 */
	@Override
	public void render(Canvas canvas) {
		if(!surfaceReady) return;		
		if(canvas==null) {
			System.out.println("canvas is null");
			return;
		}
		
		// state is copied under the surfaceHolder lock that touch handling also takes, and the
		// level bitmap is recached here under the same lock when update asked for it.
		synchronized(surfaceHolder) {
			try {	
				if(state!=null) {
					renderState = state.copy();
				}
				if(renderState.level!=null && renderNeeded) {
					cacheLevelBitmap(renderState.level);
					renderNeeded = false;
				}
			} catch(CloneNotSupportedException e) {
				// If the copy fails, the live state is drawn instead.
				Log.i("render", "lc = gm");
				renderState = state;
			}
		}
		
		if(renderState==null || !renderState.ready) return;
		tempRectF.set(0,0,screenOrientation,screenWidth);
		titlePaint.setARGB(255, 0, 0, 0);
		canvas.drawRect(tempRectF, titlePaint);		
		
		long time = System.currentTimeMillis();
		cameraOffset.set(0, 0);
		long elapsed = time-renderState.getTransitionTime();
		
		// we are transitioning
		boolean b = elapsed<Timing.ANIM_MS;
		float scrollDirection;
		int n001;
		if(b) {
			// Going back, the old screen slides right (n001 1) and the new one enters from
			// -screenOrientation; going forward, both move left and the new one starts at
			// +screenOrientation.
			if(renderState.direction == Timing.DIR_BACK) {			
				scrollDirection = -screenOrientation;
				cameraOffset.setX(elapsed * (screenOrientation * elapsed) / Timing.ANIM_MS / Timing.ANIM_MS);
				n001 = 1;
			} else {
				n001 = -1;
				scrollDirection = screenOrientation;
				cameraOffset.setX(elapsed * (screenOrientation * elapsed) / Timing.ANIM_MS / Timing.ANIM_MS);
			}

			// previous screen moving out
			switch(renderState.getPreviousScreen()) {
			case 5:
			case 8: {
				int n = 0;
				// Between two menu screens the background stays still and only the content slides;
				// otherwise the background slides too.
				if(renderState.getScreen()!=5 && renderState.getScreen()!=8) n = 1;
				if(n == 0) drawBackground(canvas);				
				canvas.save();
				canvas.translate(n001*cameraOffset.getX(), 0);
				if(n != 0) drawBackground(canvas);
				if(renderState.getPreviousScreen()==5) {
					drawLevelSelection(canvas);
				} else {
					drawSettings(canvas);
				}
				canvas.restore();	
				break;
			}
			case 15: {
				canvas.save();
				canvas.translate(n001*cameraOffset.getX(), 0);
				Bitmap bmp = bitmapCache.previousBitmap;
				Coordinates cds = renderState.prevCamera;
				float scl = renderState.prevZoom;
				// Returning to the stage list slides out the current level bitmap with the current
				// camera; going to another level slides out previousBitmap with prevCamera and
				// prevZoom, all of which loadLevel saves.
				if(renderState.getScreen()==5) {
					bmp = bitmapCache.levelBitmap;
					cds = renderState.camera;
					scl = renderState.zoom;					
				}
				if(bmp!=null) {
					canvas.drawBitmap(bmp, 0, 0, titlePaint);
				} else {
					drawBackground(canvas);
				}				
				canvas.translate(-cds.getX(),-cds.getY());
				canvas.scale(scl,scl, centerX+cds.getX(), cds.getY()+centerY);
				// oldParticles, kept by clearParticles, slide out with the old level.
				drawParticles(canvas, renderState.oldParticles);
				canvas.restore();				
				break;
			}
			default:
				break;
			}
		} else {
			scrollDirection = 0;
			n001 = 0;
		}

		switch(renderState.getScreen()) {
		case 1:
			drawSplash(canvas);
			break;
		
		case 5:
		case 8: {
			int n = 0;
			// The background slides with the content only when the screen before was neither a
			// menu nor the splash.
			if(renderState.getPreviousScreen()!=5 &&
					renderState.getPreviousScreen()!=8 &&
					renderState.getPreviousScreen()!=1) {
				n = 1;
			}
			// coming from the splash screen counts as no transition
			boolean moving = false;
			if(renderState.getPreviousScreen()!=1) moving = b;
			if(n == 0 && !moving) drawBackground(canvas);
			canvas.save();
			canvas.translate(scrollDirection+n001*cameraOffset.getX(),0);
			if(n != 0) drawBackground(canvas);
			if(renderState.getScreen()==5) {
				drawLevelSelection(canvas);
			} else {
				drawSettings(canvas);
			}			
			canvas.restore();
			// b now tells whether the menu is moving; overlay particles are hidden while it moves.
			b = moving;
			break;
		}
			
		case 15:	
			canvas.save();
			// The level enters from scrollDirection and then follows the same offset as the
			// outgoing screen.
			canvas.translate(n001*cameraOffset.getX()+scrollDirection,0);
			if(bitmapCache.levelBitmap!=null) {
				canvas.drawBitmap(bitmapCache.levelBitmap, 0, 0, titlePaint);
			} else {				
				drawBackground(canvas);
			}
			canvas.translate(-renderState.camera.getX(),-renderState.camera.getY());
			// The pivot takes out the slide and camera translations applied above.
			canvas.scale(renderState.zoom,renderState.zoom, 
					centerX+renderState.camera.getX()-scrollDirection-n001*cameraOffset.getX(), 
					centerY+renderState.camera.getY());
			
			// The level layers are drawn live only when no cached bitmap exists.
			if(bitmapCache.levelBitmap==null && renderState.level!=null) {			
				drawLevel(canvas, renderState.level);
			}
			
			// render under layers
			drawParticles(canvas, renderState.particles);
			drawParticles(canvas, renderState.effects);
			drawDropTarget(canvas);			
			
			// render over layers
			canvas.translate(renderState.camera.getX()-scrollDirection-n001*cameraOffset.getX(),renderState.camera.getY());
			drawDraggedPiece(canvas);
			canvas.restore();				
			break;
		default:
			break;
		}
		
		// Bars and overlay particles are skipped on the splash screen; the win dialog, the dialog
		// and then the store are drawn last, each over the one before.
		if(renderState.getScreen()!=1) {
			drawTopBar(canvas);
			drawBottomBar(canvas);
			
			if(!b) drawOverlayParticles(canvas, renderState.overlayParticles);
		}
			
		frameStamp = System.currentTimeMillis();
		
		if(renderState.winDialogOpen) {
			drawWinDialog(canvas);
		}
		
		if(renderState.dialogOpen) {
			drawDialog(canvas);
		}
		
		if(renderState.storeOpen) {
			drawStore(canvas);
		}
		
		frameCount++;
		previousTime += 1L;
	}
	
	/**
	 * Fades in over about 1020 ms: alpha is the time since winDialogOpenTime divided by 4, capped
	 * at 255, and the dark band uses at most 176 of it.
	 */
	private void drawWinDialog(Canvas canvas) {
		int a = (int) ((System.currentTimeMillis()-winDialogOpenTime)/4L);
		if(a>255) a = 255;
		tempRectF.set(0, centerY - winDialogHeight/2, screenOrientation, centerY + winDialogHeight/2);
		bitmapPaint.setARGB(a * 176/255, 0, 0, 0);
		canvas.drawRect(tempRectF, bitmapPaint);
		
		bitmapPaint.setTypeface(FontManager.get().main());
		bitmapPaint.setTextSize(renderState.winTextSize);
		bitmapPaint.setARGB(a*255/255, 255, 255, 255);
		String s = resources.getString(R.string.win_dialog_text);
		bitmapPaint.getTextBounds(s, 0, s.length(), this.tempRect);
		
		canvas.drawText(s, centerX - (tempRect.right-tempRect.left)/2, centerY - iconSize/2 - tempRect.top/2, bitmapPaint);
		
		Button b = this.winDialogButton;
		float x = b.getX();
		float y = b.getY();
		tempRectF.set(x, y, b.getWidth()+x, b.getHeight()+y);
		LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
		int n = a*255/255;
		// The button is fully opaque only while it is the pressed id; otherwise it is held at
		// 176/255 of the fade.
		if(!renderState.pressActive || renderState.pressedId!=b.getId()) {
			n = a*176/255;
		}
		bitmapPaint.setAlpha(n);
		canvas.drawRect(tempRectF, bitmapPaint);
		PaintColors.applyColor(strokePaint, 105);
		strokePaint.setAlpha(n);
		canvas.drawRect(tempRectF, strokePaint);
		
		bitmapPaint.setTextSize(renderState.winButtonTextSize);
		bitmapPaint.setARGB(a*255/255, 255, 255, 255);
		s = resources.getString(R.string.win_dialog_but);
		bitmapPaint.getTextBounds(s, 0, s.length(), this.tempRect);		
		canvas.drawText(s, b.getWidth()/2 + x - (tempRect.right-tempRect.left)/2, b.getHeight()/2 + y - tempRect.top/2, bitmapPaint);
		
		b = closeDialogButton;
		backBuffer = bitmapCache.get(b.getImage(),b.getWidth(),b.getHeight());
		if(backBuffer!=null) {
			canvas.drawBitmap(backBuffer, b.getX(), b.getY(), bitmapPaint);			
		}
		
	}
	
	/**
	 * Render level selection
	 */
	private void drawLevelSelection(Canvas canvas) {		
		canvas.save();
		// Rows are drawn in list coordinates shifted by listScroll; the continue button stays
		// fixed on screen.
		canvas.translate(-renderState.listScroll.getX(), -renderState.listScroll.getY());
		
		drawStageRows(canvas);
		canvas.restore();
		if(renderState.hasSavedGame) {
			drawContinueButton(canvas);
		}		
	}
	
	/**
	 * Render the continue button of level selection screen
	 */
	private void drawContinueButton(Canvas canvas) {
		float x = levelInfoButton.getX();
		float y = levelInfoButton.getY();

		if(renderState.pressActive && renderState.pressedId==levelInfoButton.getId()) {
			LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
			bitmapPaint.setAlpha(160);
		} else {
			LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
			bitmapPaint.setAlpha(96);
		}
		
		// The outline is a row with a pointed left edge slantWidth deep, the mirror of the stage
		// rows' pointed right edge.
		Path path = new Path();
		path.moveTo(levelInfoButton.getWidth()+x,y);
		path.lineTo(slantWidth+x,y);
		path.lineTo(x,rowHeight/2+y);
		path.lineTo(slantWidth+x,rowHeight+y);
		path.lineTo(levelInfoButton.getWidth()+x,rowHeight+y);
		path.close();
		canvas.drawPath(path, bitmapPaint);
		
		PaintColors.applyColor(strokePaint, 102);
		canvas.drawLine(x+levelInfoButton.getWidth(), y, x+slantWidth, y, strokePaint);
		canvas.drawLine(x+slantWidth, y, x, y+rowHeight / 2, strokePaint);
		canvas.drawLine(x, y+rowHeight / 2, x+slantWidth, y + rowHeight, strokePaint);
		canvas.drawLine(x+slantWidth, y + rowHeight, x+levelInfoButton.getWidth(), y + rowHeight, strokePaint);
		
		String str = continueLabel;
		PaintColors.applyColor(bitmapPaint, 103);
		bitmapPaint.setTextSize(renderState.stageTextSize);		
		bitmapPaint.setTypeface(FontManager.get().main());
		bitmapPaint.getTextBounds(str, 0, str.length(), tempRect);
		// The text is centred on the button after shifting right by half the slant.
		canvas.drawText(str, levelInfoButton.getWidth()/2+x+slantWidth/2.0F - (tempRect.right-tempRect.left)/2, y+rowHeight/2 - tempRect.top/2, bitmapPaint);
	}	
	
	/**
	 * Render settings gui part
	 */
	private void drawSettings(Canvas canvas) {
		LevelTables.applyColor(titlePaint, 0);
		titlePaint.setTextSize(renderState.settingsTextSize);
		titlePaint.setTypeface(FontManager.get().main());
		
		// values and btns run in parallel: each label is drawn right-aligned buttonGap to the left
		// of its button and centred on it vertically.
		int[] values = new int[]{	
				R.string.title_sett_sound, 
				R.string.title_sett_confhint, 
				R.string.title_sett_locale,
				R.string.title_sett_reset,
				R.string.title_sett_more_games};
		Button[] btns = new Button[]{
				soundButton,
				confHintButton,
				localeButton,
				resetButton,
				moreGamesButton};
		String s;
		for(int i=0; i<values.length; i++) {
			s = resources.getString(values[i])+":";
			Button ob = btns[i];
			titlePaint.getTextBounds(s, 0, s.length(), tempRect);
			float x = ob.getX()-buttonGap-(tempRect.right-tempRect.left);
			float y = ob.getY();
			canvas.drawText(s, x, (ob.getHeight()-tempRect.top+tempRect.bottom)/2+y, titlePaint);
		}
		
		drawButtons(canvas, middleButtons(8, this.renderState));		
	}
	
	/**
	 * Buttons whose state is not 0 are drawn at alpha 64; the pressed one is filled with the
	 * accent color first.
	 */
	private void drawButtons(Canvas canvas, Button[] list) {
		int n2;
		if(list!=null) {
			for(Button b : list) {
				if(b==null) continue;
				n2 = 255;
				if(b.getState()!=0) n2 = 64;
				this.tempRectF.set(b.getX(), b.getY(), b.getX()+b.getWidth(), b.getY()+b.getHeight());
				
				// highlight
				if(renderState.pressActive && this.renderState.pressedId==b.getId()) {
					LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
					bitmapPaint.setAlpha(n2);
					canvas.drawRect(this.tempRectF, bitmapPaint);
				}
				
				bitmapPaint.setAlpha(n2);
				int bn = b.getImage();
				// The sound and hint-confirm buttons show uibuton while their setting is on; the
				// locale button shows the icon of the current locale.
				if(b.getId()==151 && renderState.soundOn) {
					bn = R.drawable.uibuton;
				} else if(b.getId()==152 && renderState.confirmHints) {
					bn = R.drawable.uibuton;
				} else if(b.getId()==153) {
					bn = BlockImages.localeIcon(Codes.LOCALE_CODES[renderState.localeIndex]);
				}

				if(bn== R.drawable.uibuton) {
					LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
					bitmapPaint.setAlpha(128);
					canvas.drawRect(tempRectF, bitmapPaint);
				}
				
				backBuffer = bitmapCache.get(bn,b.getWidth(),b.getHeight());
				if(backBuffer!=null) {
					canvas.drawBitmap(backBuffer, b.getX(), b.getY(), bitmapPaint);			
				}
				// The hint button gets a badge in its lower right corner, two fifths of the button
				// high, with the hint count capped at 999.
				if(b.getId()==143) { // hints quantity				
					bitmapPaint.setTextSize(renderState.hintCountTextSize);
					bitmapPaint.setTypeface(FontManager.get().numbers());
					String str = String.valueOf(Math.min(saveData.getHints(), 999));
					bitmapPaint.getTextBounds(str, 0, str.length(), tempRect);
					float x = tempRect.right+b.getWidth()/8;
					float y = b.getHeight()*2/5;
					float x2 = b.getX()+b.getWidth()-x;
					float y2 = b.getY()+b.getHeight()-y;
					float x3 = x+x2;
					float y3 = y+y2;
					tempRectF.set(x2, y2, x3, y3);
					PaintColors.applyColor(bitmapPaint, 201);
					canvas.drawRect(tempRectF, bitmapPaint);
					PaintColors.applyColor(bitmapPaint, 101);
					canvas.drawText(str, (x3+x2)/2.0F - tempRect.right/2, (y3+y2)/2.0F - tempRect.top/2, bitmapPaint);
					
				} else if(b.getId()==135) { // remove ads					
					bitmapPaint.setTextSize(renderState.adsTextSize);
					bitmapPaint.setTypeface(FontManager.get().main());
					String str = resources.getString(R.string.disable_ads);
					bitmapPaint.getTextBounds(str, 0, str.length(), tempRect);
					PaintColors.applyColor(bitmapPaint, 101);
					canvas.drawText(str, b.getX()+b.getWidth()/2 - tempRect.right/2, b.getY()+b.getHeight()/2 - tempRect.top/2, bitmapPaint);					
				}
				PaintColors.applyColor(strokePaint, 105);
				tempRectF.set(b.getX(), b.getY(), b.getX()+b.getWidth(), b.getY()+b.getHeight());
				strokePaint.setAlpha(n2);
				canvas.drawRect(tempRectF, strokePaint);
			}
		}
	}
	
	// render store
	private void drawStore(Canvas canvas) {	
		
		tempRectF.set(0,0,screenOrientation,screenWidth);		
		bitmapPaint.setARGB(128, 0, 0, 0);
		canvas.drawRect(tempRectF, bitmapPaint);
		StoreItem si;
		
		// dialog frame
		float x = DialogState.left;
		float y = DialogState.top;
		tempRectF.set(x, y, DialogState.width+x, DialogState.headerHeight+y);
		bitmapPaint.setARGB(255, 0, 0, 0);
		canvas.drawRect(tempRectF, bitmapPaint);
		
		LevelTables.applyColor(bitmapPaint, this.colors[this.colorIndex]);
		bitmapPaint.setAlpha(192);
		canvas.drawRect(tempRectF, bitmapPaint);
		
		// title
		bitmapPaint.setTypeface(FontManager.get().main());
		bitmapPaint.setTextSize(this.renderState.dialogTitleTextSize);
		LevelTables.applyColor(bitmapPaint, 0);
		String s = resources.getString(R.string.title_store);
		bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
		canvas.drawText(s, DialogState.width/2+x - (tempRect.right-tempRect.left)/2, DialogState.headerHeight/2 + y - tempRect.top/2, bitmapPaint);
		
		y+=DialogState.headerHeight;
		
		// sub frame
		tempRectF.set(x, y, DialogState.width+x, DialogState.height+y-DialogState.headerHeight-DialogState.footerHeight);
		LevelTables.applyColor(bitmapPaint, 0);
		canvas.drawRect(tempRectF, bitmapPaint);				
		// One price text size serves all rows: the smallest size that fits every price into a
		// quarter of the dialog width.
		int textSize = fitTextSize(DialogState.width*0.25F, storeIconSize, GameActivity.PRICES[0], FontManager.get().main());
		for(int i=1; i<storeItems.length; i++) {			
			textSize = Math.min(textSize, fitTextSize(DialogState.width*0.25F, storeIconSize, 
					GameActivity.PRICES[i], FontManager.get().main()));
		}
		
		// sub items
		if(storeItems!=null) {
			int n = storeItems.length;
			float x2;
			float y2;			
			for(int i=0; i<n; i++) {
				si = storeItems[i];
				x2 = si.button.getX();
				y2 = si.button.getY();				
				tempRectF.set(x2, y2, si.button.getWidth()+x2, si.button.getHeight()+y2);				
				
				// highlight
				if(renderState.pressActive && renderState.pressedId == si.getId()) {
					StoreItem.applyColor(bitmapPaint, 4);
					canvas.drawRect(tempRectF,bitmapPaint);
				} else {
					StoreItem.applyColor(bitmapPaint, si.color);
					// Odd rows use color 5 instead of their own color, which gives alternating
					// stripes.
					if(i % 2==1) StoreItem.applyColor(bitmapPaint, 5);
					canvas.drawRect(tempRectF,bitmapPaint);
				}
								
				// icon
				if(si.button!=null) {
					backBuffer = bitmapCache.get(si.button.getImage(), storeIconSize, storeIconSize);
				}				
				
				if(backBuffer!=null) {
					// The icon sits a quarter of the row height from the left, centred vertically;
					// the name starts after it and the price at three quarters of the width.
					canvas.drawBitmap(backBuffer, si.button.getX() + si.button.getHeight()/4, si.button.getY() + (si.button.getHeight()-storeIconSize)/2, bitmapPaint);
				}
				
				// title
				bitmapPaint.setTextSize(this.renderState.storeTextSize);
				bitmapPaint.setARGB(255, 0, 0, 0);
				s = resources.getString(si.nameRes);
				bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
				canvas.drawText(s, si.button.getHeight()/2+x2+storeIconSize, si.button.getHeight()/2+y2 - tempRect.top/2, bitmapPaint);

				// price
				bitmapPaint.setTextSize(textSize);
				s = GameActivity.PRICES[i];				
				bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
				canvas.drawText(s, x2 + si.button.getWidth()*3/4, si.button.getHeight()/2+y2 - tempRect.top/2, bitmapPaint);
			}
		}
		
		Button b = this.storeCloseButton;
		backBuffer = bitmapCache.get(b.getImage(),b.getWidth(),b.getHeight());
		if(backBuffer!=null) {
			canvas.drawBitmap(backBuffer, b.getX(), b.getY(), bitmapPaint);			
		}
	}
	
	private void drawDialog(Canvas canvas) {
		
		if(renderState.dialog==null) return;
		
		tempRectF.set(0,0,screenOrientation,screenWidth);	
		bitmapPaint.setARGB(128, 0, 0, 0);
		canvas.drawRect(tempRectF, bitmapPaint);
		StoreItem si;
		
		// dialog frame
		float x = DialogState.left;
		float y = DialogState.top;
		tempRectF.set(x, y, DialogState.width+x, DialogState.headerHeight+y);
		bitmapPaint.setARGB(255, 0, 0, 0);
		canvas.drawRect(tempRectF, bitmapPaint);
		
		LevelTables.applyColor(bitmapPaint, this.colors[this.colorIndex]);
		bitmapPaint.setAlpha(192);
		canvas.drawRect(tempRectF, bitmapPaint);
		
		// title
		bitmapPaint.setTypeface(FontManager.get().main());
		bitmapPaint.setTextSize(this.renderState.dialogTitleTextSize);
		LevelTables.applyColor(bitmapPaint, 0);
		String s = resources.getString(renderState.dialog.title);
		bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
		canvas.drawText(s, DialogState.width/2+x - (tempRect.right-tempRect.left)/2, DialogState.headerHeight/2 + y - tempRect.top/2, bitmapPaint);

		y+=DialogState.headerHeight;
		
		// sub frame
		tempRectF.set(x, y, DialogState.width+x, DialogState.height+y-DialogState.headerHeight-DialogState.footerHeight);
		LevelTables.applyColor(bitmapPaint, 0);
		canvas.drawRect(tempRectF, bitmapPaint);				
		
		// text - paragraph
		y+=DialogState.lineHeight/2;
		s = resources.getString(renderState.dialog.line1);
		bitmapPaint.setARGB(255, 0, 0, 0);
		bitmapPaint.setTextSize(this.renderState.dialogTextSize);
		bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
		canvas.drawText(s, DialogState.width/2+x - (tempRect.right-tempRect.left)/2, DialogState.lineHeight/2 + y - tempRect.top/2, bitmapPaint);
		
		y+=DialogState.lineHeight;
		s = resources.getString(renderState.dialog.line2);
		bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
		canvas.drawText(s, DialogState.width/2+x - (tempRect.right-tempRect.left)/2, DialogState.lineHeight/2 + y - tempRect.top/2, bitmapPaint);
		
		y+=DialogState.lineHeight;
		s = resources.getString(renderState.dialog.line3);
		bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
		canvas.drawText(s, DialogState.width/2+x - (tempRect.right-tempRect.left)/2, DialogState.lineHeight/2 + y - tempRect.top/2, bitmapPaint);
		
		// image
		y += DialogState.lineHeight+(DialogState.bodyHeight - DialogState.lineHeight*5)/2;
		backBuffer = bitmapCache.get(renderState.dialog.image,DialogState.imageSize,DialogState.imageSize);
		if(backBuffer!=null) {
			canvas.drawBitmap(backBuffer, DialogState.width/2+x - backBuffer.getWidth()/2, y - backBuffer.getHeight()/2, bitmapPaint);
		}
		
		// footer text
		y = DialogState.top + DialogState.headerHeight + DialogState.bodyHeight;
		s = resources.getString(renderState.dialog.footer);
		// The hint confirmation dialog (type 3) adds the current hint count to its footer.
		if(renderState.dialog.type==3) {
			s += " "+saveData.getHints()+" "+resources.getString(R.string.dialog_confhint_text5);
		}
		bitmapPaint.setARGB(128, 0, 0, 0);
		bitmapPaint.setTextSize(this.renderState.dialogFooterTextSize);
		bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
		canvas.drawText(s, 
				x+DialogState.width/2 - (tempRect.right-tempRect.left)/2, 
				y - DialogState.lineHeight - tempRect.top/2, 
				bitmapPaint);

		// sub items
		float optionsTop = DialogState.left + DialogState.height - DialogState.footerHeight;
		if(renderState.dialog.options!=null) {
			int n = renderState.dialog.options.length;
			float x2;
			float y2;
			float x3;
			for(int i=0; i<n; i++) {
				si = renderState.dialog.options[i];
				x2 = si.button.getX();
				y2 = si.button.getY();
				// The last option stretches to the dialog's right edge; a divider follows every
				// option except the last.
				if(i!= n-1) {
					tempRectF.set(x2, y2, si.button.getWidth()+x2, si.button.getHeight()+y2);	
				} else {
					tempRectF.set(x2, y2, DialogState.left+DialogState.width, si.button.getHeight()+y2);	
				}				
				
				if(renderState.pressActive && renderState.pressedId == renderState.dialog.options[i].getId()) {
					StoreItem.applyColor(bitmapPaint, 4);					
					canvas.drawRect(tempRectF,bitmapPaint);
				} else {
					StoreItem.applyColor(bitmapPaint, renderState.dialog.options[i].color);
					canvas.drawRect(tempRectF,bitmapPaint);
				}
				
				// title
				bitmapPaint.setTextSize(renderState.dialogButtonTextSize);
				bitmapPaint.setARGB(255, 0, 0, 0);
				s = resources.getString(si.nameRes);
				bitmapPaint.getTextBounds(s, 0, s.length(), tempRect);
				canvas.drawText(s, 
						si.button.getWidth()/2+x2 - (tempRect.right-tempRect.left)/2, 
						si.button.getHeight()/2+y2 - tempRect.top/2, 
						bitmapPaint);
				
				x3 = x2+si.button.getWidth();
				if(i<n-1) {
					LevelTables.applyColor(bitmapPaint, 0);
					canvas.drawLine(x3, y2, x3, y2+DialogState.footerHeight, bitmapPaint);
				}
			}
		}
	
	}
	
	/**
	 * Sizes are in cellWidth units because these particles are drawn inside the zoomed level
	 * canvas; finished particles are skipped but stay in the list.
	 */
	private void drawParticles(Canvas canvas, ArrayList li) {
		for(Particle p : (ArrayList<Particle>) li) {				
			if(p.isFinished()) continue;
			backBuffer = bitmapCache.get(p.getFrameId(), 
					(int) (cellWidth*p.size.getX()), 
					(int) (cellWidth*p.size.getY()));
			bitmapPaint.setAlpha(p.getFrameAlpha());
			if(backBuffer!=null) 
				canvas.drawBitmap(backBuffer, p.position.getX()-backBuffer.getWidth()/2, 
						p.position.getY()-backBuffer.getHeight()/2, bitmapPaint);
			if(p.isText) {
				bitmapPaint.setTypeface(FontManager.get().main());
				LevelTables.applyColor(bitmapPaint, 0);
				bitmapPaint.setAlpha(p.getFrameAlpha());
				bitmapPaint.setTextSize(p.textSize);
				canvas.drawText(p.text, p.position.getX(), p.position.getY(), bitmapPaint);
			}					
		}
	}
	
	/**
	 * Overlay particles are drawn in screen space, so their sizes are in tileSize units.
	 */
	private void drawOverlayParticles(Canvas canvas, ArrayList li) {		
		for(Particle p : (ArrayList<Particle>) li) {				
			if(p.isFinished()) continue;
			backBuffer = bitmapCache.get(p.getFrameId(), 
					(int) (this.tileSize*p.size.getX()), 
					(int) (this.tileSize*p.size.getY()));
			bitmapPaint.setAlpha(p.getFrameAlpha());
			if(backBuffer!=null) 
				canvas.drawBitmap(backBuffer, p.position.getX()-backBuffer.getWidth()/2, 
						p.position.getY()-backBuffer.getHeight()/2, bitmapPaint);
			if(p.isText) {
				bitmapPaint.setTypeface(FontManager.get().main());
				LevelTables.applyColor(bitmapPaint, 0);
				bitmapPaint.setAlpha(p.getFrameAlpha());
				bitmapPaint.setTextSize(p.textSize);
				canvas.drawText(p.text, p.position.getX(), p.position.getY(), bitmapPaint);
			}					
		}
	}
	
	/**
	 * The bar takes the last barHeight pixels of screenWidth, with a line along its top.
	 */
	private void drawBottomBar(Canvas canvas) {
		// bottom gradient
		solidPaint.setShader(barShader);
		canvas.drawRect(0,screenWidth-barHeight,barWidth,screenWidth, solidPaint);		
		LevelTables.applyColor(titlePaint, 0);
		canvas.drawLine(0,screenWidth-barHeight,screenOrientation,screenWidth-barHeight, titlePaint);
		
		// bottom buttons		
		drawButtons(canvas, bottomButtons(renderState.getScreen()));
	}
	
	/**
	 * Renders the list of stage rows onscreen.
	 */
	private void drawStageRows(Canvas canvas) {		

		for(Button b : (ArrayList<Button>) this.cachedBeams) {		
			int n = b.getId();
			float y1 = b.getY();
			// Rows lying wholly outside the visible band between the bars are skipped.
			if(b.getHeight()+y1<renderState.listScroll.getY()+barHeight) continue; // don't render above screen
			if(y1>screenWidth+renderState.listScroll.getY()-barHeight) continue; // don't render below screen
						
			int a = 96;
			// gridX holds the stage state: 0 shows StageInfo.lockCount(n) star icons, 1 is dimmed
			// to alpha 32 with a lock, 3 shows a timer and the update title, and any other state
			// shows one lock.
			int kind = this.gridX[n];
			int numLocks;
			switch(kind) {
			case 0:
				numLocks = StageInfo.lockCount(n);
				break;				
			case 1:
				a = 32;
				numLocks = 1;
				break;
			case 3:
				numLocks = 1;
				break;
			default:
				numLocks = 1;
				break;
			}
			
			// fill row
			if(renderState.pressActive && this.renderState.pressedId==n) {								
				LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
				bitmapPaint.setAlpha(160);
				path.reset();
				path.moveTo(0,y1);
				path.lineTo(b.getWidth()-slantWidth,y1);
				path.lineTo(b.getWidth(),rowHeight/2+y1);
				path.lineTo(b.getWidth()-slantWidth,rowHeight+y1);
				path.lineTo(0,rowHeight+y1);
				path.close();
				canvas.drawPath(path, bitmapPaint);
			} else {
				LevelTables.applyColor(bitmapPaint, this.colors[colorIndex]);
				bitmapPaint.setAlpha(a);	
			}
			path.reset();
			path.moveTo(0,y1);
			path.lineTo(b.getWidth()-slantWidth,y1);
			path.lineTo(b.getWidth(),rowHeight/2+y1);
			path.lineTo(b.getWidth()-slantWidth,rowHeight+y1);
			path.lineTo(0,rowHeight+y1);
			path.close();
			canvas.drawPath(path, bitmapPaint);
			
			// row outline
			PaintColors.applyColor(strokePaint, 102);
			canvas.drawLine(0,y1,b.getWidth()-slantWidth,y1, strokePaint);
			canvas.drawLine(b.getWidth()-slantWidth,y1,b.getWidth(),y1+rowHeight/2, strokePaint);
			canvas.drawLine(b.getWidth(),y1+rowHeight/2,b.getWidth()-slantWidth,y1 + rowHeight, strokePaint);
			canvas.drawLine(b.getWidth()-slantWidth,y1+rowHeight,0,y1+rowHeight, strokePaint);
			
			// label arrow
			int labelWidth = this.labelWidth;
			canvas.drawLine(labelWidth,y1,slantWidth+labelWidth,y1+rowHeight/2, strokePaint);
			canvas.drawLine(labelWidth+slantWidth,y1+rowHeight/2,labelWidth,y1 + rowHeight, strokePaint);
			int nx = rowHeight/2;
			if(kind==0) {
				backBuffer = bitmapCache.get(R.drawable.uistar,nx,nx);
			} else if(kind==3) {
				backBuffer = bitmapCache.get(R.drawable.uitimer,nx,nx);
			} else {
				backBuffer = bitmapCache.get(R.drawable.uilock,nx,nx);
			}
			bitmapPaint.setAlpha(255);
			if(backBuffer!=null) {
				// The icons are centred side by side in the label area.
				for(int ix=0; ix<numLocks; ix++) {
					canvas.drawBitmap(backBuffer,
							labelWidth/2 - nx*numLocks/2 + nx*ix,
							rowHeight/2+y1 - backBuffer.getHeight()/2, 
							bitmapPaint);
				}			
			}
						
			// two digit number
			String str = (String) cachedParticles.get(n-1);
			PaintColors.applyColor(bitmapPaint, 103);
			bitmapPaint.setTextSize(renderState.numberTextSize);
			bitmapPaint.setTypeface(FontManager.get().main());
			bitmapPaint.getTextBounds(str, 0, str.length(), tempRect);
			float x = b.getX()+this.labelWidth+(b.getWidth()-this.labelWidth)/2;
			canvas.drawText(str, x-(tempRect.right-tempRect.left)/2, 
					(rowHeight/5.0F - tempRect.top+tempRect.bottom)/2.0F + y1 + textOffset + 2.0F, bitmapPaint);
			
			// title
			String title;
			if(kind==3) {
				title = resources.getString(R.string.stage_update_name);
			} else {
				title = resources.getString(StageInfo.nameRes(n));
			}
			PaintColors.applyColor(bitmapPaint, 103);
			bitmapPaint.setTextSize(renderState.stageTextSize);
			bitmapPaint.setTypeface(FontManager.get().main());
			bitmapPaint.getTextBounds(title, 0, title.length(), tempRect);
			canvas.drawText(title, x-(tempRect.right-tempRect.left)/2, rowHeight/2+y1 - tempRect.top/2, bitmapPaint);
			
			// stars
			int nStars = this.gridY[n];
			// Twenty star slots: starSpacing splits the free width into 101 units and star ix sits
			// at unit 5*ix+1. Only earned stars are forced to alpha 255; the others keep whatever
			// color 104 sets.
			backBuffer = bitmapCache.get(R.drawable.uistar3, (stageWidth-this.labelWidth)/20, (stageWidth-this.labelWidth)/20);
			if(backBuffer!=null) {				
				for(int ix=0; ix<20; ix++) {
					PaintColors.applyColor(bitmapPaint, 104);					
					if(ix<nStars) {
						bitmapPaint.setAlpha(255);
					}
					canvas.drawBitmap(backBuffer,
							labelWidth + starSpacing*(ix*5+1), 
							rowHeight+y1 - starGap/2.0F - backBuffer.getHeight()/2, bitmapPaint);
				}
			}				
		}
	}
	
	private void drawSplash(Canvas canvas) {
		// The logo is centred on the screen, with the loading text below it at a fifth of the logo
		// width.
		backBuffer = bitmapCache.get(R.drawable.logoray49, logoW, logoH);
		if(backBuffer!=null) {
			canvas.drawBitmap(backBuffer,
				screenOrientation/2 - logoW/2,
				screenWidth/2 - logoH/2, 
				titlePaint);	
		}
		
		titlePaint.setTypeface(FontManager.get().title());
		titlePaint.setTextSize(logoW/5);
		titlePaint.setARGB(255, 255, 255, 255);
		String str = resources.getString(R.string.loading);
		titlePaint.getTextBounds(str, 0, str.length(), tempRect);
		canvas.drawText(str,
				screenOrientation/2 - tempRect.width()/2,
				screenWidth/2 + logoH/2 - tempRect.top*3/2,
				titlePaint);
		
	}

	private void drawBackground(Canvas canvas) {
		backBuffer = bitmapCache.background;
		if(backBuffer!=null) {
			// initGame loads the background screenWidth-2*barHeight high, so it fits between the
			// bars.
			canvas.drawBitmap(backBuffer, 0, barHeight, titlePaint);
		}
	}
	
	// top bar.
	private void drawTopBar(Canvas canvas) {
		solidPaint.setShader(topGradient);
		canvas.drawRect(0,0,barWidth,barHeight, solidPaint);
		
		LevelTables.applyColor(titlePaint, 0);
		canvas.drawLine(0,barHeight,screenOrientation,barHeight, titlePaint);
		
		// title top
		String str = "";
		PaintColors.applyColor(titlePaint, 101);
		titlePaint.setTextSize(renderState.titleTextSize);
		titlePaint.setTypeface(FontManager.get().main());
		
		if(renderState.getScreen()==15) {
			str = levelTitle;
		} else if(renderState.getScreen() == 5) {
			str = resources.getString(R.string.title_menu_main);	
		} else if(renderState.getScreen() == 8) {
			str = resources.getString(R.string.title_settings);
		}
		
		titlePaint.getTextBounds(str, 0, str.length(), tempRect);
		canvas.drawText(str, barWidth/2 - tempRect.right/2, barHeight/2 - tempRect.top/2, titlePaint);
					
		// top buttons			
		drawButtons(canvas, topButtons(renderState.getScreen()));
	}
	
	/**
	 * Draws in grid pixels through cellToScreenX/Y, so the caller must already have applied camera
	 * and zoom. Layer order: shadows and map elements, pending items, light paths, kind 11 pieces,
	 * collected items, the other pieces with tint and pin, then history marks on top.
	 */
	private void drawLevel(Canvas canvas, Level2 lv2) {
		if(lv2.mapElements!=null) {
			// shadows first
			for(MapObject o : (ArrayList<MapObject>) lv2.mapElements) {
				// A shadow is drawn under each map element that a piece stands on.
				for(Piece p : (ArrayList<Piece>) lv2.objects) {
					if(!o.position.equals(p.position)) continue;
					backBuffer = bitmapCache.get(R.drawable.shadow2,cellWidth*8*9/8,cellHeight*8*9/8);					
					if(backBuffer!=null) 
						canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);
					break;
				}		
				
				backBuffer = bitmapCache.get(R.drawable.mapelement7,(int) (cellWidth*8*fitRatio),(int) (cellHeight*8*fitRatio));		
				if(backBuffer!=null) 
					canvas.drawBitmap(backBuffer, cellToScreenX(o.position.dx)-backBuffer.getWidth()/2, cellToScreenY(o.position.dy)-backBuffer.getHeight()/2, titlePaint);
			}
		}
			
		// background elements
		if(lv2.pendingItems!=null) {
			for(Piece p : (ArrayList<Piece>) lv2.pendingItems) {
				backBuffer = bitmapCache.get(BlockImages.imageFor(p),cellWidth*8*7/20,cellWidth*8*7/20);
				if(backBuffer!=null) {
					canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
				}
			}
		}
		
		// draw thin lines
		if(lv2.rootNodes!=null) {
			for(PathNode pn : (ArrayList<PathNode>) lv2.rootNodes) {
				drawPath(canvas, pn);
			}
		}
		
		// light sources under
		if(lv2.objects!=null) {
			for(Piece p : (ArrayList<Piece>) lv2.objects) {
				if(p.kind==11) {
					backBuffer = bitmapCache.get(BlockImages.imageFor(p),cellWidth*4,cellWidth*4);
					if(backBuffer!=null) {
						canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
					}	
				}
			}
		}
		
		// highlighted pieces
		if(lv2.collectedItems!=null) {
			for(Piece p : (ArrayList<Piece>) lv2.collectedItems) {
				backBuffer = bitmapCache.get(BlockImages.imageFor(p),cellWidth*9,cellWidth*9);
				if(backBuffer!=null) {
					canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
				}
			}
		}
		
		// big pieces
		if(lv2.objects!=null) {
			for(Piece p : (ArrayList<Piece>) lv2.objects) {
				// Kinds 11 and 12 are left out of this layer; kind 11 was drawn in the earlier
				// layer.
				if(p.kind!=11 && p.kind!=12) {
					backBuffer = bitmapCache.get(BlockImages.imageFor(p),(int) (cellWidth*8*zoomScale),(int) (cellHeight*8*zoomScale));
					if(backBuffer!=null) {
						canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
					}
					
					// tint
					if(p.color!=0 && (p.kind==105 || p.kind==102 || p.kind==103 || p.kind==104)) {
						backBuffer = bitmapCache.get(BlockImages.tintFor(p),(int) (cellWidth*8*zoomScale),(int) (cellHeight*8*zoomScale));
						if(backBuffer!=null) {
							canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
						}			
					}
					
					// Pieces pinned with 1 get the pin image on top. These are the ones
					// handleLevelTouch will not drag.
					if(p.getPinned()==1) {
						backBuffer = bitmapCache.get(BlockImages.pinImage,(int) (cellWidth*8*zoomScale),(int) (cellHeight*8*zoomScale));
						if(backBuffer!=null) {
							canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
						}				
					}
				}
			}
		}
		
		// small marks above big pieces
		if(lv2.history!=null) {
			// Every piece in history gets a small mark; useHint adds to history, and a hand move
			// removes the piece's entry.
			for(Piece p : (ArrayList<Piece>) lv2.history) {
				backBuffer = bitmapCache.get(BlockImages.smallImageFor(p),(int) (cellWidth*4*zoomScale),(int) (cellWidth*4*zoomScale));
				if(backBuffer!=null) {
					canvas.drawBitmap(backBuffer, cellToScreenX(p.position.dx)-backBuffer.getWidth()/2, cellToScreenY(p.position.dy)-backBuffer.getHeight()/2, titlePaint);			
				}
			}
		}
		
	}
		
	// piece being dragged
	private void drawDraggedPiece(Canvas canvas) {	
		if(renderState.touchMode == 1 && this.renderState.level.selection!=null) {
			// The dragged piece and its shadow are drawn at alpha 64, and alpha is set back to 255
			// afterwards.
			bitmapPaint.setAlpha(64);
			
			// Dividing the finger's offset from the centre by zoom reverses the scaling about the
			// centre, so the piece lands under the finger. Example: at zoom 0.5, a touch 100
			// pixels right of centre becomes 200 canvas units right.
			float x = (renderState.touchPos.getX()-centerX)/renderState.zoom+centerX;
			float y = (renderState.touchPos.getY()-centerY)/renderState.zoom+centerY;
			
			// render drop shadow
			backBuffer = bitmapCache.get(R.drawable.shadow2,cellWidth*8*9/8,cellHeight*8*9/8);					
			if(backBuffer!=null) {
				canvas.drawBitmap(
						backBuffer, 
						x-backBuffer.getWidth()/2, 
						y-backBuffer.getHeight()/2, 
						bitmapPaint);
			}		
						
			backBuffer = bitmapCache.get(BlockImages.imageFor(renderState.level.selection),(int) (cellWidth*8*zoomScale),(int) (cellHeight*8*zoomScale));
			if(backBuffer!=null) {
				canvas.drawBitmap(backBuffer, 
						x-backBuffer.getWidth()/2, 
						y-backBuffer.getHeight()/2, 
						bitmapPaint);							
			}							
			bitmapPaint.setAlpha(255);
		}
	}
	
	// destination point
	private void drawDropTarget(Canvas canvas) {
		// The ghost appears at alpha 128 on the drop cell only while that cell is on the board,
		// which ACTION_UP also requires; whether the cell is free is not checked here.
		if(renderState.touchMode == 1 && this.renderState.level.selection!=null) {			
			bitmapPaint.setAlpha(128);
			if(renderState.dropCell!=null && this.renderState.level.findMapElementAt(this.renderState.dropCell)!=null) {
				float x2 = cellToScreenX(renderState.dropCell.dx);
				float y2 = cellToScreenY(renderState.dropCell.dy);
				
				// render drop shadow
				backBuffer = bitmapCache.get(R.drawable.shadow2,cellWidth*8*9/8,cellHeight*8*9/8);					
				if(backBuffer!=null) {
					canvas.drawBitmap(
							backBuffer, 
							x2-backBuffer.getWidth()/2, 
							y2-backBuffer.getHeight()/2, 
							bitmapPaint);
				}		
					
				backBuffer = bitmapCache.get(BlockImages.imageFor(renderState.level.selection),(int) (cellWidth*8*zoomScale),(int) (cellHeight*8*zoomScale));
				if(backBuffer!=null) {
					canvas.drawBitmap(backBuffer, 
							x2-backBuffer.getWidth()/2, 
							y2-backBuffer.getHeight()/2, 
							bitmapPaint);							
				}				
			}			
		}
	}
	
	/**
	 *  Recursive, goes beyond the attached node.
	 */
	private void drawPath(Canvas canvas, PathNode pn) {
		// Each child gets one segment image, rotated by the segment's direction and placed one
		// step from the parent tile, and then the recursion continues; its depth follows the
		// longest chain.
		for(PathNode pn2 : (ArrayList<PathNode>) pn.children) {
			int gp = Offset.segmentBetween(pn, pn2);
			int n = BlockImages.pathRotation(gp);
			
			this.backBuffer = bitmapCache.getRotated(BlockImages.pathImage(gp, pn), cellWidth*8, cellHeight*8, n);
			
			Offset o = Offset.stepFor(gp);
			
			if(this.backBuffer!=null) {
				canvas.drawBitmap(this.backBuffer, cellToScreenX(pn.tile.dx+o.dx)-this.backBuffer.getWidth()/2.0F,
						cellToScreenY(o.dy+pn.tile.dy)-this.backBuffer.getHeight()/2.0F, 
						titlePaint);			
			}
			drawPath(canvas, pn2);
		}		
	}	
	
	// coord to cell
	static Offset screenToCell(float x, float y, Coordinates origin, float zoomLevel) {
		// Reverses cellToScreen and rounds to the nearest cell. Example: stepX 21, zoom 1, camera
		// 0 and a touch 44 pixels right of centre give 44/21 = 2.1, so dx is 2.
		Coordinates xy = screenToCenter(x, y, origin, zoomLevel);
		xy.setX(xy.getX()/(stepX*zoomLevel)+origin.getX()/stepX);
		xy.setY(xy.getY()/(stepYGrid*zoomLevel)+origin.getY()/stepYGrid);
		return new Offset(Math.round(xy.getX()), Math.round(xy.getY()));		
	}
	
	// coord from screen XY relative to the screen center
	static Coordinates screenToCenter(float x, float y, Coordinates origin, float zoomLevel) {
		// Only subtracts the screen centre; origin and zoomLevel are not used.
		Coordinates xy = new Coordinates();
		xy.setX(x-centerX);
		xy.setY(y-centerY);
		return xy;
	}		
	
	/**
	 * Position in the grid space used inside the level canvas, before camera and zoom. Example:
	 * stepX 21 and cell 3 give centerX + 63.
	 */
	public static float cellToScreenX(int cellx) {
		return centerX+stepX*cellx;
	}
	
	public static float cellToScreenY(int celly) {
		return centerY+stepYGrid*celly;
	}
	
	// cell to coord
	public static Coordinates cellToScreen(Offset o, Coordinates origin, float zoomLevel) {
		// Screen position with camera and zoom applied. Example: cell (2,0), stepX 21, camera x 10
		// and zoom 0.5 give (42-10)*0.5 + centerX = centerX + 16.
		return new Coordinates((o.dx*stepX-origin.getX())*zoomLevel+centerX, 
								(o.dy*stepYGrid-origin.getY())*zoomLevel+centerY);
	}
	
	// coord to the nearest cell a piece can stand on
	public static Offset screenToNearestCell(float x, float y, Coordinates origin, float zoomLevel) {
		// shapeOf the rounded cell picks candidate offsets to cells a piece can stand on. The
		// result is the candidate closest to the finger. An unknown type returns the rounded cell
		// itself.
		Offset o = screenToCell(x, y, origin, zoomLevel);
		Offset[] directions = new Offset[0];
		switch(Offset.shapeOf(o)) {
		// Example: an ABOVE_CENTRE cell has a single candidate, the cell below it, which is
		// returned without any distance check.
		case Offset.EDGE_UP_RIGHT:
			directions = new Offset[] {
					new Offset(1,-1),
					new Offset(-1,1),
					new Offset(1,3),
					new Offset(-1,-3)
			};
			break;
		case Offset.EDGE_UP:
			directions = new Offset[] {
					new Offset(0,-2),
					new Offset(0,2),
					new Offset(2,0),
					new Offset(-2,0)
			};
			break;
		case Offset.EDGE_UP_LEFT:
			directions = new Offset[] {
					new Offset(-1,-1),
					new Offset(1,1),
					new Offset(-1,3),
					new Offset(1,-3)
			};
			break;
		case Offset.RIGHT_OF_CENTRE:
			directions = new Offset[] {
					new Offset(-1,0),
					new Offset(1,-2),
					new Offset(1,2)
			};
			break;
		case Offset.ABOVE_CENTRE:
			directions = new Offset[] {
					new Offset(0,1)
			};				
			break;
		case Offset.LEFT_OF_CENTRE:
			directions = new Offset[] {
					new Offset(1,0),
					new Offset(-1,-2),
					new Offset(-1,2)
			};
			break;
		case Offset.BELOW_CENTRE:
			directions = new Offset[] {
					new Offset(0,-1)
			};
			break;
		case Offset.CELL_CENTRE:
			directions = new Offset[] {
					new Offset(0,0)
			};
			break;
		default:
			break;
		}
		
		Offset o2 = null;
		
		// The first candidate is taken, and each later one replaces it unless the current pick is
		// strictly closer, so ties go to the later one. o2 is a separate Offset, so set leaves the
		// rounded cell o untouched.
		for(Offset off : directions) {
			if(o2==null) {
				o2 = new Offset(o.dx+off.dx, o.dy+off.dy);
			} else {
				Coordinates co = cellToScreen(o2, origin, zoomLevel);
				Coordinates co2 = cellToScreen(new Offset(o.dx+off.dx, o.dy+off.dy),origin, zoomLevel);
				double d1 = Math.hypot(x-co.getX(), y-co.getY());
				double d2 = Math.hypot(x-co2.getX(), y-co2.getY());
				if(d1<d2) continue;
				o2.set(o.dx+off.dx, o.dy+off.dy);
			}
		}
		
		return o2==null ? o : o2;
	}
	
	@Override
	public void loadLevel(int code, int subCode, String progress) {
		float zoom = 1.0F;
		// The outgoing level image is kept as previousBitmap in RGB_565 for the slide-out.
		if(bitmapCache.levelBitmap!=null) {
			bitmapCache.recycleBitmap(bitmapCache.previousBitmap);
			bitmapCache.previousBitmap = bitmapCache.levelBitmap.copy(Bitmap.Config.RGB_565, false);
		}
		clearLevels();
		// Level files are read from the assets under levels/, named by StageInfo.levelName.
		String file = "levels/" + StageInfo.levelName(code, subCode) + ".txt";
		state.level = new Level2(file);
		Coordinates center = new Coordinates();
		levelTitle = StageInfo.title(code, subCode);
		try {
			AssetManager assets = context.getAssets();
			// parseStream returning 0 counts as success. On any other result, or an IOException, the
			// level keeps no bounds, but the camera, zoom and flags below are still set.
			if(state.level.parseStream(file, assets.open(file))==0) {
				state.level.updateBounds();
				// Stage 1, sublevels 1 and 2 extend minBounds.dy by 4 and 7 rows, which moves the
				// computed centre and fit upward. addAdvice places arrows and texts down to rows
				// -11 and -12 on these levels.
				if(code==1) {
					if(subCode==1) {
						state.level.minBounds.dy -= 4;
					} else if(subCode==2) {
						state.level.minBounds.dy -= 7;
					}
				}
				// The centre is the midpoint of the bounds, in pixels.
				int w = state.level.maxBounds.dx - state.level.minBounds.dx;
				int h = state.level.maxBounds.dy - state.level.minBounds.dy;
				float sx = state.level.minBounds.dx + state.level.maxBounds.dx;
				float sy = state.level.minBounds.dy + state.level.maxBounds.dy;
				center.set(sx*stepX/2.0F, sy*stepYGrid/2.0F);
				// Example for the loops below: with centerX 400, screenOrientation 800, stepX 21
				// and a width of 30 cells, 21*30/2*1.03 = 324 fits in 400, so zoom stays 1; each
				// failing check lowers zoom by 0.05.
				zoom = 1.0F;
				
				// shrink until the level fits on screen
				while(centerX + stepX*w/2*1.03F*zoom > screenOrientation) zoom -= 0.05F;
				while(centerY + h/2*stepYGrid*1.03F*zoom > screenWidth-barHeight) zoom -= 0.05F;
				
				// The mirror bounds cover the visible grid plus a margin of 3 columns and 4 rows.
				// Example: 800 pixels, stepX 21 and zoom 1 give 800/21/2 = 19, so halfW is 22.
				int halfW = (int) (screenOrientation/(stepX*zoom)/2.0F) + 3;
				int halfH = (int) (screenWidth/(stepYGrid*zoom)/2.0F) + 4;
				state.level.minMirrored = new Offset(-halfW, -halfH);
				state.level.maxMirrored = new Offset(halfW, halfH);
				// Indices from LevelTables for this level are remapped before the solution
				// ordering is built.
				ArrayList list = LevelTables.getCandidates(code, subCode);
				state.level.remapIndices(list);
				state.level.solution = state.level.buildOrdering(state.level);
				
				// solution of the level
				hintLevel = new Level2("");
				// hintLevel starts with copies of the map elements only; its pieces come from the
				// solution attribute.
				for(MapObject o : (ArrayList<MapObject>) state.level.mapElements) {
					hintLevel.mapElements.add(new MapObject(o));
				}
				// Info element 12 holds ';'-separated integers that place the solution pieces into
				// hintLevel. Info element 11 is applied to hintLevel after that.
				Attribute prop = state.level.findInfoElement(Attribute.TYPE_SOLUTION);
				if(prop!=null) {
					// A value that is not an integer in either list throws NumberFormatException,
					// which this method does not catch.
					String[] ss = prop.value.split(";");
					int length = ss.length;
					int[] is = new int[length];
					for(int i=0; i<length; i++) {
						is[i] = Integer.parseInt(ss[i]);
					}
					state.level.applyOrder(hintLevel, is);
				}
				hintLevel.addInfoElement(state.level.findInfoElement(11));
				hintLevel.solution = hintLevel.buildOrdering(hintLevel);
				
				// restore saved progress
				if(progress!=null && !progress.isEmpty()) {
					// Saved progress is the encodeProgress string; hintLevel.applyOrder places the
					// live pieces from it.
					String[] ss = progress.split(";");
					int length = ss.length;
					int[] is = new int[length];
					for(int i=0; i<length; i++) {
						is[i] = Integer.parseInt(ss[i]);
					}
					hintLevel.applyOrder(state.level, is);
					// currentIndex = 1 makes the next update keep the restored state saved, because
					// saving needs currentIndex > 0.
					state.level.currentIndex = 1;
				}
			}
		} catch(IOException e) {
		}
		// The old camera and zoom become prevCamera and prevZoom for the slide-out; a null camera
		// falls back to the new centre.
		state.prevCamera = state.camera;
		if(state.prevCamera==null) {
			state.prevCamera = center;
		}
		state.prevZoom = state.zoom;
		state.zoom = zoom;
		state.camera = center;
		needsUpdate = true;
		// levelChanged makes the first update after enableMirror switch to screen 15, so the
		// transition starts with the level already evaluated.
		levelChanged = true;
		levelReady = true;
		gameStarted = false;
	}
	
	// tutorial arrows and texts of the first levels
	private void addAdvice(int code, int subCode) {
		// The text size is divided by the zoom so tutorial text keeps its screen size inside the
		// zoomed level canvas. Example: adviceTextSize 30 at zoom 0.75 gives 40.
		int textSize = (int) (state.adviceTextSize / state.zoom);
		if(code==1) {
			if(subCode==1) {
				// Stage 1 sublevel 1 gets two looping arrows and three texts at fixed cells;
				// sublevel 2 gets one arrow and one text in the level, plus an overlay arrow and
				// text under the hint button.
				Effect e2 = new Effect(4, currentTime, new Coordinates(cellToScreenX(0), cellToScreenY(1)));
				e2.setSingleFrame(R.drawable.effarrow180);
				e2.setSize(new Coordinates(5.0F, 5.0F));
				e2.repeatCount = -1;
				state.effects.add(e2);
				Effect e4 = new Effect(4, currentTime, new Coordinates(cellToScreenX(1), cellToScreenY(-11)));
				e4.setSingleFrame(R.drawable.effarrow50);
				e4.setSize(new Coordinates(2.0F, 2.0F));
				e4.repeatCount = -1;
				state.effects.add(e4);
				state.effects.add(new Particle(4, currentTime, new Coordinates(cellToScreenX(-1), cellToScreenY(-12)),
						resources.getString(R.string.advice_101_1), textSize));
				state.effects.add(new Particle(4, currentTime, new Coordinates(cellToScreenX(-4), cellToScreenY(-5)),
						resources.getString(R.string.advice_101_2), textSize));
				state.effects.add(new Particle(4, currentTime, new Coordinates(cellToScreenX(-1), cellToScreenY(-1)),
						resources.getString(R.string.advice_101_3), textSize));
			} else if(subCode==2) {
				Effect e2 = new Effect(4, currentTime, new Coordinates(cellToScreenX(1), cellToScreenY(-7)));
				e2.setSingleFrame(R.drawable.effarrow50);
				e2.setSize(new Coordinates(2.0F, 2.0F));
				e2.repeatCount = -1;
				state.effects.add(e2);
				state.effects.add(new Particle(4, currentTime, new Coordinates(cellToScreenX(-1), cellToScreenY(-8)),
						resources.getString(R.string.advice_101_1), textSize));
				
				// arrow at the hint button
				float scale = (float) iconSize / tileSize;
				Effect e5 = new Effect(4, currentTime, new Coordinates(hintButton.getX() + hintButton.getWidth() / 2,
						barHeight + tileSize * scale / 2.0F));
				e5.setSingleFrame(R.drawable.effarrow90);
				e5.setSize(new Coordinates(scale, scale));
				e5.repeatCount = -1;
				state.overlayParticles.add(e5);
				textPaint.setTextSize(state.adviceTextSize);
				String s = resources.getString(R.string.advice_hints);
				textPaint.getTextBounds(s, 0, s.length(), tempRect);
				float x = hintButton.getX() + hintButton.getWidth() / 2 - tempRect.right / 2;
				float top = barHeight;
				float y = scale * tileSize + top - tempRect.top;
				state.overlayParticles.add(new Particle(4, currentTime, new Coordinates(x, y), s, state.adviceTextSize));
			}
		}
	}
	
	// moves the current particles to the old list and stops the overlay ones
	public void clearParticles() {
		// The current particles become oldParticles for the level's slide-out, and new lists
		// replace particles and effects. Overlay particles are only marked finished, so the
		// next-level glow object stays in its list.
		if(state!=null) {
			if(state.oldParticles!=null) {
				state.oldParticles.clear();
			}
			state.oldParticles = state.particles;
			state.particles = new ArrayList<>();
			state.effects = new ArrayList<>();
			if(state.overlayParticles!=null) {
				for(Particle p : (ArrayList<Particle>) state.overlayParticles) {
					if(p!=null) {
						p.setFinished(true);
					}
				}
			}
		}
		lastReleaseTime = -1L;
	}
	
	public void setScreen(int screen) {
		// Also clears paused. Entering screen 15 from another screen sends message 5 unless the
		// game is ad-free, and moving to any other screen sends 4; staying on the same screen
		// sends nothing.
		int current = state.getScreen();
		state.setScreen(screen, current);
		paused = false;
		if(current!=screen) {
			if(screen==15) {
				notifyLevelScreen();
			} else {
				notifyMenuScreen();
			}
		}
	}
	
	private void notifyMenuScreen() {
		GameActivity.handler.sendEmptyMessage(4);
	}
	
	private void notifyLevelScreen() {
		if(!GameActivity.hasAdFree() && (saveData==null || !saveData.hasAdFree())) {
			GameActivity.handler.sendEmptyMessage(5);
		}
	}
	
	// buttons of the top bar
	private Button[] topButtons(int screen) {
		// The order matters only where buttons overlap, because findButton takes the first hit.
		Button[] list;
		switch(screen) {
		case 5:
			list = new Button[]{settingsButton, storeButton, exitButton};
			break;
		case 8:
			list = new Button[]{backButton, infoButton};
			break;
		case 15:
			list = new Button[]{backButton, storeButton, hintButton, prevLevelButton, nextLevelButton};
			break;
		default:
			list = new Button[0];
			break;
		}
		return list;
	}
	
	// buttons in the middle of the screen
	private Button[] middleButtons(int screen, Level level) {
		Button[] list;
		switch(screen) {
		// Case 5 falls through to the empty default when there is no saved game; screen 8 also
		// lists the top bar buttons, so findButton finds them in either list.
		case 5:
			if(level.hasSavedGame) {
				list = new Button[]{levelInfoButton};
				break;
			}
		default:
			list = new Button[0];
			break;
		case 8:
			list = new Button[]{backButton, infoButton, soundButton, confHintButton, localeButton, resetButton, moreGamesButton};
			break;
		}
		return list;
	}
	
	// buttons of the bottom bar
	private Button[] bottomButtons(int screen) {
		Button[] list;
		switch(screen) {
		case 5:
			list = new Button[]{rateButton, shareButton, facebookButton};
			break;
		case 8:
			list = new Button[]{adsButton};
			break;
		default:
			list = new Button[0];
			break;
		}
		return list;
	}
	
	@Override
	public void setupScreen(int format, int width, int height) {	
		// Starts on the splash screen with itself as the previous screen, so render draws no
		// transition.
		state.setScreen(1,1);
		super.setupScreen(format, width, height);		
		
		logoW = tileSize * 3/2;
		logoH = tileSize * 3/2;
		cameraOffset = new Coordinates();		
		state.anchor = new Coordinates();
		state.camera = new Coordinates();
		state.prevCamera = new Coordinates();
		state.touchStart = new Coordinates();	
		state.touchPos = new Coordinates();
		state.lastTouch = new Coordinates();
		state.touchTravel = new Coordinates();
		state.listScroll = new Coordinates();
		state.dropCell = new Offset(0,0);
		// Grid metrics are rebuilt from scaleFactor. Example: scaleFactor 2 gives cellWidth 14,
		// cellHeight 12, stepX 42 and stepYGrid 24.
		centerX = screenOrientation/2;
		centerY = screenWidth/2;		
		cellWidth  = scaleFactor*7;
		cellHeight = scaleFactor*6;
		stepX  = cellWidth*3;
		stepYGrid = cellHeight*2;
		halfStepX = stepYGrid/2;
		stepY = stepYGrid;
		cellsAcross = screenOrientation/stepX;
		cellsDown = screenWidth/stepYGrid;
		pressHistory = new ArrayList<>();
		// ready is set before the update thread starts; onTouchEvent and update both check it.
		state.ready = true;
		
		startUpdateThread();
	}

	@Override
	public void initGame() {	
		state.states = new ArrayList<>();
		cachedBeams = new ArrayList<>();
		cachedParticles = new ArrayList<>();
		state.particles = new ArrayList<>();
		state.oldParticles = new ArrayList<>();
		state.effects = new ArrayList<>();
		
		barWidth = screenOrientation;
		// The bar is 7/10 of a tile high, at least 40 pixels. Example: tileSize 100 gives 70, with
		// buttons of 56 and gaps of 7.
		barHeight = Math.max(this.tileSize*7/10, 40);
		topGradient = new LinearGradient(0, 0, 0, barHeight, 
				new int[] { 0xFF2A2A2A, 0xFF000000 },
				null, Shader.TileMode.CLAMP); 
		barShader = new LinearGradient(0, screenWidth-barHeight, 0, screenWidth, 
				new int[] { 0xFF2A2A2A, 0xFF000000 },
				null, Shader.TileMode.CLAMP); 
		bitmapCache.background = bitmapCache.load(R.drawable.uibg,screenOrientation,screenWidth-barHeight*2);
		
		buttonSize = barHeight*8 / 10;
		iconSize = barHeight*8 / 10;
		buttonGap = barHeight*1 / 10;
		// Top-left slot k sits at k*buttonSize + (k+1)*buttonGap, so with the example sizes
		// settings is at 7, store at 70 and hint at 133; right-side buttons count back from
		// screenOrientation the same way.
		settingsButton = 	new Button(113, buttonGap, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibutsett);
		storeButton = 		new Button(114, buttonSize + buttonGap * 2, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibutstore2);
		exitButton = 		new Button(112, screenOrientation-buttonSize-buttonGap, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibutexit);
		// Bottom bar buttons are centred on the middle: rate, share and facebook, with
		// screenButton after them.
		shareButton = 		new Button(132, screenOrientation/2 - buttonSize/2, screenWidth - (barHeight+iconSize)/2, buttonSize, iconSize, R.drawable.uibutshare);
		facebookButton = 	new Button(134, screenOrientation/2 + buttonSize/2 + buttonGap, screenWidth - (barHeight+iconSize)/2, buttonSize, iconSize, R.drawable.uibutfacebook);
		rateButton = 		new Button(126, screenOrientation/2 - buttonSize*3/2 - buttonGap, screenWidth - (barHeight+iconSize)/2, buttonSize, iconSize, R.drawable.uibutrate);
		screenButton = 		new Button(1003, screenOrientation/2 + buttonSize*3/2 + buttonGap*2, screenWidth - (barHeight+iconSize)/2, buttonSize, iconSize, R.drawable.uibuttonscreen);
		adsButton = 		new Button(135, screenOrientation/2 - buttonSize*3, screenWidth - (barHeight+iconSize)/2, buttonSize*6, iconSize, 0);
		hintButton = 		new Button(143, buttonSize*2 + buttonGap*3, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibuttonusehint2);
		prevLevelButton = 	new Button(142, screenOrientation-buttonSize*2 - buttonGap*2, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibuttonprevlevel);
		nextLevelButton = 	new Button(141, screenOrientation-buttonSize - buttonGap, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibuttonnextlevel);
		backButton = 		new Button(111, buttonGap, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibutback);
		infoButton = 		new Button(156, screenOrientation-buttonSize-buttonGap, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibutinfo);		
		int nameWidth = iconSize*3;
		int nameHeight = iconSize;
		gameNameButton = 	new Button(127, (screenOrientation-nameWidth)/2, (barHeight-nameHeight)/2, nameWidth, nameHeight, R.drawable.uigamename);
		levelButton = 		new Button(1001, screenOrientation-buttonSize*3 - buttonGap*3, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibuttonscreen);
		flowTaskButton = 	new Button(1002, screenOrientation-buttonSize*3 - buttonGap*3, (barHeight-iconSize)/2, buttonSize, iconSize, R.drawable.uibuttonflowtask);
		
		random = new Random();
		LevelTables.initTables();
		Effect.init();
		BlockImages.init();
		
		colors = LevelTables.allValues;
		colorIndex = random.nextInt(colors.length);
		
		stageWidth = Math.min(screenOrientation/2+this.tileSize*2,screenOrientation*8/10);
		// Row metrics come from tileSize. Example: tileSize 100 gives rowHeight 50, rowGap 11 and
		// slantWidth 25/1.732 = 14.4.
		rowHeight = this.tileSize*4/8;
		rowGap = this.tileSize / 9;
		labelWidth = Math.min(this.tileSize*3/2, (rowHeight/2)*4);
		starGap = rowHeight/4;
		slantStep = starGap/1.732F;
		slantWidth = rowHeight/2.0F/1.732F;
		starSpacing = (stageWidth-labelWidth-slantWidth) / 101.0F;
		for(int i=0; i<15; i++) {
			// Fifteen stage rows with ids 1 to 15, in list coordinates, each rowHeight+rowGap
			// below the last. Example: y 81, 142 and 203 for the first three with the sizes above.
			cachedBeams.add(new Button(i+1, 0, barHeight+(rowHeight+rowGap)*i+rowGap, stageWidth, rowHeight, 0));
			if(i<9) cachedParticles.add("0"+String.valueOf(i+1));
			else cachedParticles.add(String.valueOf(i+1));
		}
		// Sized 16 so that row ids 1 to 15 index directly; index 0 is unused.
		gridX = new int[16];
		gridY = new int[16];	
		
		int btnWidth = Math.min(screenOrientation-stageWidth-rowGap, screenOrientation*2/10);		
		levelInfoButton = new Button(115, screenOrientation-btnWidth, (screenWidth-rowHeight)/2, btnWidth, rowHeight, 0);	
		path = new Path();		
		
		this.menuWidth = (int)(screenOrientation*0.7F);
		int[] strs = new int[]{	R.string.title_sett_sound, 
				R.string.title_sett_confhint, 
				R.string.title_sett_locale,
				R.string.title_sett_reset,
				R.string.title_sett_more_games};
		
		// The five settings buttons form a column right of menuWidth, centred vertically.
		int n2 = strs.length*(iconSize+buttonGap)-buttonGap;
		int x2 = buttonGap+menuWidth;
		int y2 = (screenWidth-n2)/2;
		soundButton = new Button(151, x2, y2, buttonSize, iconSize, R.drawable.uibutoff);
		confHintButton = new Button(152, x2, y2 + (iconSize+buttonGap), buttonSize, iconSize, R.drawable.uibutoff);
		localeButton = new Button(153, x2, y2 + (iconSize+buttonGap)*2, buttonSize, iconSize, R.drawable.uibutreset);
		resetButton = new Button(154, x2, y2 + (iconSize+buttonGap)*3, buttonSize, iconSize, R.drawable.uibutreset);
		moreGamesButton = new Button(155, x2, y2 + (iconSize+buttonGap)*4, buttonSize, iconSize, R.drawable.uibutmoregames);
		
		state.overlayParticles = new ArrayList<>();
		// The next-level glow is one effect kept in overlayParticles for the view's lifetime and
		// switched with setFinished.
		state.nextLevelEffect = new Effect(2, currentTime, 
				new Coordinates(
						nextLevelButton.getX()+buttonSize/2, 
						nextLevelButton.getY()+iconSize/2));
		Effect.setGlowColor(state.nextLevelEffect, BlockImages.GLOW_COLORS[colorIndex]);
		state.nextLevelEffect.setSize(new Coordinates((float)buttonSize/tileSize, (float)iconSize/tileSize));
		state.nextLevelEffect.setFinished(true);
		state.overlayParticles.add(state.nextLevelEffect);
		
		// ------- DIALOG AND STORE SIZES -------- //
		
		DialogState.width = (int) (this.tileSize*3.75F);
		DialogState.height = (int) (this.tileSize*5.0F);
		DialogState.headerHeight = (int) (this.tileSize*0.8F);
		DialogState.footerHeight = (int) (this.tileSize*0.8F);							
		DialogState.bodyHeight = DialogState.height-DialogState.headerHeight-DialogState.footerHeight;
		DialogState.imageSize = DialogState.bodyHeight/2;	
		DialogState.lineHeight = DialogState.bodyHeight/10;
		DialogState.left = (int) (centerX-DialogState.width/2);
		DialogState.top = (int) (centerY-DialogState.height/2);
		
		int[] btnCodes = new int[]{172, 173, 174, 175, 176, 177, 178};
		int[] btnNames = new int[]{
				R.string.store40,
				R.string.store100,
				R.string.store200,
				R.string.store500,
				R.string.store1500,
				R.string.storepart2,
				R.string.storeremads};
		int[] btnImages = new int[]{
				R.drawable.dialogstore1,
				R.drawable.dialogstore2,
				R.drawable.dialogstore3,
				R.drawable.dialogstore4,
				R.drawable.dialogstore5,
				R.drawable.dialogstore6,
				R.drawable.dialogstore7};
		int x = DialogState.left;
		int y = DialogState.top+DialogState.headerHeight;
		int ln = btnCodes.length;
		storeItems = new StoreItem[ln];
		// Seven equal store rows fill the dialog below its header, and the icons take 80% of a
		// row.
		int h = (DialogState.height-DialogState.headerHeight) / ln;
		StoreItem sid;		
		for(int n=0; n<ln; n++) {
			sid = new StoreItem(0, btnCodes[n], btnNames[n]);
			sid.button = new Button(sid.getId(), x, y, DialogState.width, h, btnImages[n]);
			storeItems[n] = sid;
			y+=h;
		}
		storeIconSize = (int)(h*0.8F);
		storeCloseButton = new Button(179, DialogState.left+DialogState.width-buttonSize, DialogState.top, buttonSize, iconSize, R.drawable.uibutclose);
		
		// --- WIN BUTTON AND DIALOG -- //
		
		fullWidth = screenOrientation;	
		winDialogHeight = iconSize*2+iconSize/3;		
		winDialogButton = new Button(161, (int) (centerX-buttonSize*3/2), (int) centerY, buttonSize*3, iconSize, 0);
		closeDialogButton = new Button(162, screenOrientation-buttonSize, (int) (centerY-winDialogHeight/2), buttonSize, iconSize, R.drawable.uibutclose);
		
		// Save data is opened here, so saveData is null until initGame runs.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		preferencesEditor = preferences.edit();
		saveData = new GameSaveData(preferences, preferencesEditor);
		state.soundOn = saveData.getSoundSetting()==1;
		state.confirmHints = saveData.getConfirmSetting()==1;		
		
		// AUTO ASSIGN LANGUAGE
		String loc = Locale.getDefault().getLanguage();
		// The language prefix selects a locale index from 0 to 14; an unmatched language keeps the
		// current index.
		if(loc.startsWith("en")) {
			state.localeIndex = 0;
		} else if(loc.startsWith("ru")) {
			state.localeIndex = 1;
		} else if(loc.startsWith("es")) {
			state.localeIndex = 2;
		} else if(loc.startsWith("de")) {
			state.localeIndex = 3;
		} else if(loc.startsWith("fr")) {
			state.localeIndex = 4;
		} else if(loc.startsWith("pt")) {
			state.localeIndex = 5;
		} else if(loc.startsWith("it")) {
			state.localeIndex = 6;
		} else if(loc.startsWith("nl")) {
			state.localeIndex = 7;
		} else if(loc.startsWith("ko")) {
			state.localeIndex = 8;
		} else if(loc.startsWith("ja")) {
			state.localeIndex = 9;
		} else if(loc.startsWith("zh")) {
			state.localeIndex = 10;
		} else if(loc.startsWith("hi")) {
			state.localeIndex = 11;
		} else if(loc.startsWith("ar")) {
			state.localeIndex = 12;
		} else if(loc.startsWith("in")) {
			state.localeIndex = 13;
		} else if(loc.startsWith("tr")) {
			state.localeIndex = 14;
		}
		
		// MANUAL ASSIGN
		int locTest = saveData.getInt("locale.index", -1);		
		// A saved choice overrides it, taken modulo the locale count, and applyLocale sends the
		// matching message; otherwise text sizes are fitted now.
		if(locTest>=0) {
			state.localeIndex = locTest % Codes.LOCALE_CODES.length;
			applyLocale();
		} else {			
			updateTextSizes(); // do this when locale is autoassigned
		}
		
		refreshProgress();
		setScreen(5);
		state.started = true;
		// With saved unfinished progress the continue button shows, and the flags of a level
		// change are set with the saved stage.
		if(saveData.getSavedState()==1) {
			state.hasSavedGame = true;
			stageCode = saveData.getSavedStage();
			stageSubCode = saveData.getSavedSubLevel();	
			stageLabel = saveData.getSavedLabel();
			state.direction = Timing.DIR_FORWARD;
			levelReady = false;
			gameStarted = true;
		}
		
	}
	
	// fits all text sizes to the strings of the current locale
	public void updateTextSizes() {
		int n = R.string.stage05_name;
		int title = R.string.title_sett_reset;
		int advice = R.string.advice_101_3;
		int paydirt = R.string.storeremads;
		// For each locale a different reference string is measured for the stage title, the
		// settings labels, the advice and the store names, and every string of that kind uses the
		// resulting size.
		switch(state.localeIndex) {
		case 0: // en
		case 8: // ko
		case 9: // ja
		case 12: // ar
			paydirt = R.string.storepart2;
			n = R.string.stage_update_name;
			break;
		case 1: // ru
			advice = R.string.advice_101_2;
			break;			
		case 3: // de
			n = R.string.stage12_name;
			break;
		case 6: // it
			n = R.string.stage06_name;
			break;
		case 7: // nl
			n = R.string.stage13_name;
			break;
		case 10: // zh
		case 11: // hi
			n = R.string.stage_update_name;
			title = R.string.title_sett_confhint;
			paydirt = R.string.storepart2;
			break;
		case 14: // tr
			n = R.string.stage14_name;
			break;
		default:
			break;
		}
		
		// top title
		state.titleTextSize = fitTextSize(barWidth-buttonSize*4 - buttonGap*6, this.barHeight*0.5F, resources.getString(R.string.title_menu_main), FontManager.get().main());
		
		// stage numbers
		state.numberTextSize = fitTextSize(stageWidth,rowHeight/5.0F,"0123456789",FontManager.get().main());
				
		// stage title
		state.stageTextSize = fitTextSize((stageWidth-labelWidth)*0.85F, rowHeight*40/100, resources.getString(n), FontManager.get().main());
			
		// hint count
		state.hintCountTextSize = fitTextSize(iconSize/3, iconSize/3,"09",FontManager.get().numbers());
		
		// dialog title
		state.dialogTitleTextSize = fitTextSize(DialogState.width*0.75F, DialogState.height*2/3, resources.getString(R.string.app_name),FontManager.get().main());
		
		// dialog paragraph text
		state.dialogTextSize = fitTextSize(DialogState.width*0.95F, DialogState.height, resources.getString(R.string.dialog_rate_text2),FontManager.get().main());
		
		// dialog footer text
		state.dialogFooterTextSize = fitTextSize(DialogState.width*0.95F, DialogState.height, resources.getString(R.string.dialog_rate_text4),FontManager.get().main());
		
		// dialog buttons
		state.dialogButtonTextSize = fitTextSize(DialogState.width/2*0.7F, DialogState.height, resources.getString(R.string.dialog_but_notnow),FontManager.get().main());
		
		// settings labels
		state.settingsTextSize = fitTextSize(menuWidth*0.8F, iconSize*0.8F, resources.getString(title), FontManager.get().main());
		
		// hint advice
		state.adviceTextSize = fitTextSize(screenOrientation*9/20, screenWidth, resources.getString(advice), FontManager.get().main());
		
		// win level text
		state.winTextSize = fitTextSize(fullWidth/2, winDialogButton.getHeight()*0.7F, resources.getString(R.string.win_dialog_text), FontManager.get().main());
		
		// win level button
		state.winButtonTextSize = fitTextSize(winDialogButton.getWidth()*0.7F, winDialogButton.getHeight()*0.6F, resources.getString(R.string.win_dialog_but), FontManager.get().main());
		
		// store item names
		state.storeTextSize = fitTextSize(DialogState.width*0.48F, storeIconSize, resources.getString(paydirt), FontManager.get().main());
		
		// remove ads button
		state.adsTextSize = fitTextSize(adsButton.getWidth()*0.8F, adsButton.getHeight()*0.65F, resources.getString(R.string.disable_ads), FontManager.get().main());
		
		needsStrings = false;
	}
	
	// largest text size (binary search) at which the text fits the box
	private int fitTextSize(float maxWidth, float maxHeight, String text, Typeface typeface) {
		// Binary search between 2 and 256 that keeps min at a size that fits. Example: if sizes up
		// to 40 fit, the guesses run 256, 129, 65, 33, 49, 41, 37, 39, 40 and 40 is returned. It
		// returns 2 even when size 2 does not fit.
		int min = 2;
		int max = 256;
		int guess = max;
		textPaint.setTypeface(typeface);
		
		do {
			textPaint.setTextSize(guess);			
			textPaint.getTextBounds(text, 0, text.length(), tempRect);			
			
			// Width is measured as left plus right of the text bounds, and height as bottom minus
			// top.
			if((tempRect.left+tempRect.right)>maxWidth || (tempRect.bottom-tempRect.top) > maxHeight) {
				max = guess;
			} else {
				min = guess;
			}
			guess = (max+min)/2;				
		} while(max-min>1);
		
		return min;
	}
	
	@Override
	public void markInitialized() {
		this.initialized = true;	
	}
	
	@Override
	public void startUpdateThread() {		
		// Each call creates a new UpdateThread; an IllegalStateException from start is ignored.
		updateThread = new UpdateThread(this);
		try {			
			updateThread.setPriority(Thread.MAX_PRIORITY);
			updateThread.start();
		} catch(IllegalStateException e) {}
	}
	
}
