/*
 * Wraps one SharedPreferences and its editor to read and write the game's persistent values under
 * fixed keys. Each single write goes through putInt and is applied at once, while saveProgress
 * writes four values in one apply. Reads fall back to defaults, so a fresh install starts with
 * three hints, no stars, no saved level, sound on, hint confirmation on and nothing owned. Whether
 * a stage is open is worked out on each call from stars and purchases and is never stored.
 */
package com.sydarex.bendthelight;

import android.content.SharedPreferences;

/**
 * The player's saved data in SharedPreferences: hints, stars per stage, the unfinished level,
 * settings and the purchases that PurchaseListener records.
 */
public class GameSaveData {
    /**
     * A stage counts as finished when its stars reach this, which opens the next stage.
     */
    public static final int STARS_PER_STAGE = 20;
    public static final int STAGE_COUNT = 15;
    public static final int START_HINTS = 3;

    /** Preference key of stage i's stars, for stages 1 to 15; index 0 is unused. */
    public static final String[] STAGE_KEYS = new String[STAGE_COUNT + 1];

    static {
        for (int i = 0; i < STAGE_KEYS.length; i++) {
            // Builds keys such as stage3.stars once, so reads and writes for a stage always use
            // the same string.
            STAGE_KEYS[i] = "stage" + i + ".stars";
        }
    }

    // Values PurchaseListener stores under "purchase.premium", "purchase.part2" and "purchase.stage<n>".
    static final int PREMIUM_MARK = 224;
    static final int PART2_MARK = 23;
    static final int STAGE_MARK = 422;

    /**
     * Reads go through preferences and writes through editor; writes only show up in later reads
     * when editor was obtained from these same preferences.
     */
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public GameSaveData(SharedPreferences preferences, SharedPreferences.Editor editor) {
        this.preferences = preferences;
        this.editor = editor;
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        // apply writes to disk in the background but updates the in-memory values at once, so a
        // following getInt already sees the new value.
        editor.apply();
    }

    public int getHints() {
        return getInt("hints", START_HINTS);
    }

    public void setHints(int hints) {
        putInt("hints", hints);
    }

    public int getStars(int stage) {
        // stage must be 0 to 15; anything else throws ArrayIndexOutOfBoundsException from
        // STAGE_KEYS.
        return getInt(STAGE_KEYS[stage], 0);
    }

    public void setStars(int stage, int stars) {
        putInt(STAGE_KEYS[stage], stars);
    }

    /**
     * Sublevels open one after another, so a stage's stars count its sublevels up to the highest
     * one won; winning an earlier one again changes nothing.
     */
    public void markCompleted(int stage, int sublevel) {
        // Example: with 7 stars, winning sublevel 5 keeps 7, while winning sublevel 8 stores 8.
        if (sublevel > getStars(stage)) {
            setStars(stage, sublevel);
        }
    }

    /**
     * 0 open, 1 locked and for sale, 3 levels still to come (stage 15 on). Stage 1 is always open;
     * stage n opens when stage n - 1 has all its stars or stage n is owned; owning part 2 opens
     * stages 10 to 14.
     */
    public int getStageState(int stage) {
        if (stage >= STAGE_COUNT) {
            return 3;
        }
        // The stage <= 1 test comes first, so getStars never sees index 0 or below. Example: stage
        // 5 opens when stage 4 has 20 stars; stage 12 also opens when part 2 is owned, even with
        // no stars in stage 11.
        if (stage <= 1 || getStars(stage - 1) >= STARS_PER_STAGE || ownsStage(stage) || (stage >= 10 && hasPart2())) {
            return 0;
        }
        return 1;
    }

    /**
     * State 1 keeps an unfinished level to continue; its text is the piece order that loadLevel
     * restores. State 0 clears it.
     */
    public void saveProgress(int state, int stage, int sublevel, String progress) {
        // All four values go into one apply, so they are written together.
        editor.putInt("save.state", state);
        editor.putInt("save.stage", stage);
        editor.putInt("save.sublevel", sublevel);
        editor.putString("save.label", progress);
        editor.apply();
    }

    public int getSavedState() {
        return getInt("save.state", 0);
    }

    public int getSavedStage() {
        // When nothing was saved the defaults point at stage 1, sublevel 1.
        return getInt("save.stage", 1);
    }

    public int getSavedSubLevel() {
        return getInt("save.sublevel", 1);
    }

    public String getSavedLabel() {
        return preferences.getString("save.label", "");
    }

    /** 1 when sound is on, the default. */
    public int getSoundSetting() {
        return getInt("settings.sound", 1);
    }

    public void setSoundOn(boolean on) {
        putInt("settings.sound", on ? 1 : 0);
    }

    /** 1 when using a hint asks first, the default. */
    public int getConfirmSetting() {
        return getInt("settings.confirmhints", 1);
    }

    public void setConfirmHints(boolean on) {
        putInt("settings.confirmhints", on ? 1 : 0);
    }

    public boolean hasAdFree() {
        return getInt("purchase.premium", 0) == PREMIUM_MARK;
    }

    public boolean hasPart2() {
        return getInt("purchase.part2", 0) == PART2_MARK;
    }

    public boolean ownsStage(int stage) {
        return getInt("purchase.stage" + stage, 0) == STAGE_MARK;
    }
}
