/*
 * Abstract base SurfaceView for a game. Each constructor runs init, which stores the context and
 * mode and registers the view as its own surface callback; setupScreen, called after that, derives
 * sizes from the screen width and builds the paints and a bitmap cache. Frame hooks such as
 * update, render, loadLevel and onTouchEvent are empty defaults. playSound plays through
 * gameSounds with a volume cap, and release stops both threads before freeing the sounds, the
 * cache and the context. The static resources field is shared with FontManager, which reads it
 * when loading fonts.
 */
package com.sydarex.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sydarex.bendthelight.GameSaveData;
import com.sydarex.bendthelight.SoundManager;

import java.util.ArrayList;
import java.util.Random;

public abstract class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
	static final String dataDirectory = "examplestudio/spectrum";
	static final String saveFileName = "gamedata.bin";
	static final String backupFileName = "gamedata.bak";
	public static final String rateCountKey = "settings.ratecount";
	public static final String rateNoKey = "settings.rateno";
	public static final String rateYesKey = "settings.rateyes";

	public boolean active = true;
	public boolean surfaceValid = true;
	protected boolean stopping = false;
	/**
	 * Passed on to the BitmapCache constructor in setupScreen.
	 */
	protected int mode = 0;

	protected Context context;
	protected BitmapCache bitmapCache;
	protected SoundManager gameSounds;

	protected Paint titlePaint;
	protected Paint bitmapPaint;
	protected Paint textPaint;
	protected Paint overlayPaint;
	protected Paint shadowPaint;
	protected Paint hudPaint;
	protected Paint glowPaint;
	protected Paint strokePaint;
	protected Paint solidPaint;
	protected RectF tempRectF;
	protected Rect tempRect;

	public RenderThread renderThread;
	protected UpdateThread updateThread;

	/**
	 * Static so FontManager can reach it; set in setupScreen and cleared in release.
	 */
	public static Resources resources;
	protected AssetManager assets;

	/**
	 * currentTime is the timestamp playSound uses when checking and recording plays.
	 */
	protected long currentTime = 0;
	protected long previousTime = 0;
	public SurfaceHolder surfaceHolder;
	public boolean surfaceReady = false;
	public boolean assetsLoaded = false;
	public boolean initialized = false;
	public boolean levelReady = false;
	protected boolean gameStarted = false;
	protected boolean soundEnabled = false;
	public Random random;
	public int selectedIndex = 0;
	public boolean visible = true;

	protected Bitmap backBuffer;
	protected long frameStamp;
	protected boolean paused = false;
	protected long pauseStartTime = 0L;
	protected boolean gameOver = false;

	public int[] gridX;
	public int[] gridY;
	public String labelText;

	protected ArrayList pressHistory;

	protected long touchDownTime = 0L;
	protected long winDialogOpenTime = -1L;
	protected long lastReleaseTime = -1L;

	protected int screenOrientation;
	protected int screenWidth;
	protected int screenDensity;
	protected int scaleFactor;
	protected int tileSize;

	protected Bitmap cachedBitmap;
	protected static final int stateIdle = 0;
	protected static final int stateStarting = 1;
	protected static final int stateRunning = 2;
	protected static final int stateOver = 3;

	/**
	 * An approximation of the square root of three.
	 */
	protected static final float sqrt3 = 1.732f;
	protected int tickCounter;
	protected int levelCounter;

	/**
	 * Byte budget for the bitmap cache, computed in setupScreen.
	 */
	protected int cacheBytes = 0;
	/**
	 * Multiplied into the volume of each sound playSound plays.
	 */
	float maxVolume = 0.99f;

	protected SharedPreferences preferences;
	protected SharedPreferences.Editor preferencesEditor;
	protected GameSaveData saveData;
	protected float strokeWidth = 1.0f;
	protected int frameCount = 0;
	protected int lastFrameCount = 0;
	protected long lastUpdateCount = 0L;
	protected long updateCount = 0L;
	/**
	 * Start time of the current counting window in updateFrameWindow.
	 */
	private long fpsWindowStart = 0;

	/**
	 * Static lists shared by all instances of this class.
	 */
	public static ArrayList cachedBeams;
	public static ArrayList cachedParticles;

	public static final boolean debugMode = false;
	public static final boolean cheatsEnabled = false;

	public int stageSubCode = 1;
	public int stageCode = 1;
	public String stageLabel = "";

	/**
	 * Accepts any point in this base class.
	 */
	protected boolean containsPoint(float x, float y) {
		return true;
	}

	/**
	 * Once more than 1000 units have passed since the window began, copies frameCount and
	 * updateCount into lastFrameCount and lastUpdateCount, zeroes them and starts a new window, so
	 * with millisecond times the last counts are per second. With the window starting at 0, a now
	 * of 1000 changes nothing and 1001 rolls over.
	 */
	protected void updateFrameWindow(long now) {
		if (now > fpsWindowStart + 1000L) {
			lastFrameCount = frameCount;
			frameCount = 0;
			fpsWindowStart = now;
			lastUpdateCount = updateCount;
			updateCount = 0;
		}
	}

	/**
	 * Must be called after init, because it reads the context field. It assigns the static
	 * resources before FontManager.get() runs, since that constructor loads fonts through
	 * it. It also builds the paints and the bitmap cache.
	 */
	public void setupScreen(int orientation, int width, int density) {
		resources = getContext().getResources();
		assets = context.getAssets();
		screenOrientation = orientation;
		screenWidth = width;
		screenDensity = density;
		// scaleFactor steps with width: below 320 it is 1, up to 1023 it is 2, up to 1439 it is 3,
		// up to 2439 it is 4 and from 2440 it is 5, so a width of 1080 gives 3.
		if (screenWidth < 320) {
			scaleFactor = 1;
		} else if (screenWidth >= 320 && screenWidth < 640) {
			scaleFactor = 2;
		} else if (screenWidth >= 640 && screenWidth < 800) {
			scaleFactor = 2;
		} else if (screenWidth >= 800 && screenWidth < 1024) {
			scaleFactor = 2;
		} else if (screenWidth >= 1024 && screenWidth < 1440) {
			scaleFactor = 3;
		} else if (screenWidth >= 1440 && screenWidth < 1600) {
			scaleFactor = 4;
		} else if (screenWidth >= 1600 && screenWidth < 1920) {
			scaleFactor = 4;
		} else if (screenWidth >= 1920 && screenWidth < 2440) {
			scaleFactor = 4;
		} else {
			scaleFactor = 5;
		}

		// Below 960 the tile is an eighth of the width but never under 40, so 480 gives 60 and 300
		// gives 40; wider screens use fixed sizes from 100 up to 300.
		if (screenWidth < 960) {
			tileSize = Math.max(screenWidth / 8, 40);
		} else if (screenWidth >= 960 && screenWidth < 1024) {
			tileSize = 100;
		} else if (screenWidth >= 1024 && screenWidth < 1440) {
			tileSize = 125;
		} else if (screenWidth >= 1440 && screenWidth < 1920) {
			tileSize = 150;
		} else if (screenWidth >= 1920 && screenWidth < 2440) {
			tileSize = 200;
		} else if (screenWidth >= 2440 && screenWidth < 3560) {
			tileSize = 240;
		} else {
			tileSize = 300;
		}

		// Title and text paints both take FontManager.title(), which is the bold default, not a
		// loaded font.
		titlePaint = new Paint();
		titlePaint.setTypeface(FontManager.get().title());
		titlePaint.setAntiAlias(true);
		titlePaint.setFilterBitmap(true);
		titlePaint.setDither(true);

		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setDither(true);

		textPaint = new Paint();
		textPaint.setTypeface(FontManager.get().title());
		textPaint.setAntiAlias(true);
		textPaint.setFilterBitmap(true);
		textPaint.setDither(true);

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		// The paint stores the current strokeWidth value, so later changes to that field do not
		// reach it.
		strokePaint.setStrokeWidth(strokeWidth);

		// Fill style without anti-aliasing, filtering or dithering gives hard-edged fills.
		solidPaint = new Paint();
		solidPaint.setStyle(Paint.Style.FILL);
		solidPaint.setAntiAlias(false);
		solidPaint.setFilterBitmap(false);
		solidPaint.setDither(false);

		tempRectF = new RectF();
		tempRect = new Rect();

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		manager.getMemoryInfo(memInfo);

		int ma = (int) Runtime.getRuntime().maxMemory();
		int fm = (int) Runtime.getRuntime().freeMemory();
		int tm = (int) Runtime.getRuntime().totalMemory();

		// bitmap cache budget: 8 MB on small heaps, otherwise the heap minus 13 MB
		if (ma < 23 * 1024 * 1024) {
			cacheBytes = (int) (8f * 1024 * 1024);
		}
		else {
			// A 256 MB heap leaves 243 MB; the 23 MB threshold keeps this branch at 10 MB or more.
			cacheBytes = ma - (int) (13f * 1024 * 1024);
		}

		bitmapCache = new BitmapCache(context, mode, resources, cacheBytes);
	}

	/**
	 * Size and format changes are ignored; surfaceCreated is left to subclasses, as this class is
	 * abstract.
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The render loop checks this flag before drawing, so render is skipped once the surface
		// is gone.
		surfaceValid = false;
	}

	/**
	 * Both threads are told to stop before either join, so neither join waits on a thread that is
	 * still looping. The sounds and the bitmap cache are released only after the joins. If the
	 * joins are interrupted, cleanup goes ahead without waiting.
	 */
	public void release() {
		stopping = true;
		if (renderThread != null) {
			renderThread.setRunning(false);
		}
		if (updateThread != null) {
			updateThread.setRunning(false);
		}
		try {
			if (renderThread != null) {
				renderThread.join();
			}
			if (updateThread != null) {
				updateThread.join();
			}
		} catch (InterruptedException e) {
		}
		if (gameSounds != null) {
			gameSounds.release();
			gameSounds = null;
		}
		if (bitmapCache != null) {
			bitmapCache.releaseAll();
		}
		// context is null afterwards, so setupScreen, which reads it, needs init to run again
		// first.
		backBuffer = null;
		resources = null;
		surfaceHolder = null;
		context = null;
	}

	/**
	 * Returns the music stream's current level as a fraction of its maximum, capped at 0.99; a
	 * level of 7 of 15 gives about 0.47.
	 */
	private float getVolume() {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		float curVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float volume = curVolume / maxVolume;

		if (volume > 0.99f)
			volume = 0.99f;
		return volume;
	}

	/**
	 * Stays silent until loading sets soundEnabled, and after release clears gameSounds. It also
	 * skips any sound whose id is -1.
	 */
	protected void playSound(int soundIndex, boolean overLap) {
		if (gameSounds != null && soundEnabled) {
			int soundId = gameSounds.getSoundId(soundIndex);

			if (soundId != -1) {
				// An overlapping play skips the canPlay limit and adds no record; any other play
				// must pass canPlay and, once played, adds a record stamped with currentTime to
				// activeRecords.
				if (overLap || gameSounds.canPlay(soundIndex, currentTime)) {
					float vol = gameSounds.getSoundVolume(soundIndex);
					// Both channels get maxVolume times the sound's own volume, so 0.5 plays at
					// 0.495, with priority 1, no loop and normal rate.
					gameSounds.soundPool.play(soundId, maxVolume * vol, maxVolume * vol, 1, 0, 1.0f);
					if (!overLap)
						gameSounds.activeRecords.add(gameSounds.newRecord(soundIndex, currentTime));
				}
			}
		}
	}

	/**
	 * Each constructor passes its arguments to the matching SurfaceView constructor and then calls
	 * init with the mode.
	 */
	public GameSurfaceView(Context context, int mode) {
		super(context);
		init(context, mode);
	}

	public GameSurfaceView(Context context, AttributeSet attr, int mode) {
		super(context, attr);
		init(context, mode);
	}

	public GameSurfaceView(Context context, AttributeSet attr, int style, int mode) {
		super(context, attr, style);
		init(context, mode);
	}

	protected void init(Context context, int mode) {
		this.context = context;
		this.mode = mode;

		// register our interest in hearing about changes to our surface
		surfaceHolder = getHolder();
		// The view receives its own surface callbacks.
		surfaceHolder.addCallback(this);
		surfaceHolder.setFormat(PixelFormat.RGBA_8888);

		setFocusable(true);
		// surfaceReady is set here rather than in a surface callback, and the render loop tests it
		// on each pass.
		surfaceReady = true;
	}

	/**
	 * Because both fields are static, this empties the caches for all instances at once.
	 */
	public void clearCaches() {
		cachedBeams = null;
		cachedParticles = null;
	}

	/**
	 * These hooks do nothing here; subclasses override the ones they need.
	 */
	public void markInitialized() {
	}

	public void update() {
	}

	public void initGame() {
	}

	public void render(Canvas canvas) {
	}

	public void startUpdateThread() {
	}

	public void loadLevel(int stageCode, int subCode, String label) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Returning false means no touch event is consumed unless a subclass overrides this.
		return false;
	}
}
