/*
 * Loads sound clips into the inherited soundPool and answers the base class's lookups by turning
 * integer codes into the ids that SoundPool.load returned, along with a volume per code.
 * loadSounds loads two clips and loadMusic loads the rest, including a 13-clip crack table whose
 * slot i matches crackSoundCodes[i]. soundKeyFor turns a chord level into such a code, and
 * getSoundId then resolves it. A non-crack code whose load method has not yet run resolves to the
 * field's default 0.
 */
package com.sydarex.bendthelight;

import android.content.Context;

public class SoundManager extends com.sydarex.cache.SoundManager {

    public static final int BLOOP_CODE = 1;
    public static final int GLASS_CODE = 2;
    public static final int DLOOP_CODE = 3;

    public static final int CLINK_CODE = 30;
    public static final int CLINK_D5P7_CODE = 50;
    public static final int CLINK_D5M5_CODE = 70;
    public static final int DWSD_CODE = 90;

    private static int bloopSound;
    private static int dloopSound;
    private static int glassSound;
    private static int clinkSound;
    private static int clinkD5p7Sound;
    private static int clinkD5m5Sound;
    private static int dwsdSound;

    private static int[] crackSounds;
    /**
     * Holds codes 10 to 22 in order, so getSoundId maps code 10+i to crackSounds[i]. It has the
     * same 13 slots as crackSounds.
     */
    public static final int[] crackSoundCodes = new int[] {10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};


    @Override
    public void loadSounds(Context ctx) {
        // The trailing 1 is the SoundPool priority argument. Each load returns an id that
        // getSoundId later hands out.
        bloopSound = soundPool.load(ctx, R.raw.bloop, 1);
        dloopSound = soundPool.load(ctx, R.raw.dloop, 1);
    }

    @Override
    public void loadMusic(Context ctx) {
        glassSound = soundPool.load(ctx, R.raw.glass_ping, 1);
        // crackSounds exists only after this runs, so crack-code lookups must wait for loadMusic.
        // Slot 0 holds the unshifted clip, slots 1 to 6 hold the m6 to m1 clips, and slots 7 to 12
        // hold the p1 to p6 clips.
        crackSounds = new int[13];
        crackSounds[0] = soundPool.load(ctx, R.raw.knee_joint_bone_crack, 1);
        crackSounds[1] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_m6, 1);
        crackSounds[2] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_m5, 1);
        crackSounds[3] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_m4, 1);
        crackSounds[4] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_m3, 1);
        crackSounds[5] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_m2, 1);
        crackSounds[6] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_m1, 1);
        crackSounds[7] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_p1, 1);
        crackSounds[8] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_p2, 1);
        crackSounds[9] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_p3, 1);
        crackSounds[10] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_p4, 1);
        crackSounds[11] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_p5, 1);
        crackSounds[12] = soundPool.load(ctx, R.raw.knee_joint_bone_crack_p6, 1);
        clinkSound = soundPool.load(ctx, R.raw.clink_sound, 1);
        clinkD5p7Sound = soundPool.load(ctx, R.raw.clink_sound_d5p7, 1);
        clinkD5m5Sound = soundPool.load(ctx, R.raw.clink_sound_d5m5, 1);
        dwsdSound = soundPool.load(ctx, R.raw.dwsd__jpdhk, 1);
    }

    @Override
    public int getSoundId(int code) {
        // Crack codes are searched first and return at once. Any other code falls through to the
        // switch, and codes the switch does not list keep -1. For example, code 13 matches index 3
        // and returns crackSounds[3], the m4 clip.
        int rval = -1;
        for (int i=0; i<crackSoundCodes.length; i++) {
            if (code == crackSoundCodes[i]) {
                return crackSounds[i];
            }
        }
        switch (code) {
        case BLOOP_CODE: rval = bloopSound; break;
        case DLOOP_CODE: rval = dloopSound; break;
        case CLINK_CODE: rval = clinkSound; break;
        case CLINK_D5P7_CODE: rval = clinkD5p7Sound; break;
        case CLINK_D5M5_CODE: rval = clinkD5m5Sound; break;
        case GLASS_CODE: rval = glassSound; break;
        case DWSD_CODE: rval = dwsdSound; break;
        }
        return rval;
    }


    @Override
    public float getSoundVolume(int code) {
        // Clink codes play at 0.2 and DWSD at 0.4. Every other code, crack codes and unknown codes
        // included, gets 0.3.
        switch (code) {
        case CLINK_CODE:
                return 0.2f;
        case CLINK_D5P7_CODE:
                return 0.2f;
        case CLINK_D5M5_CODE:
            return 0.2f;
        case DWSD_CODE:
            return 0.4f;
        }
        return 0.3f;
    }

    /**
     * For level 101, code is an index into crackSoundCodes and must lie in 0 to 12, so code 5
     * gives sound code 15. Levels 102, 103, 105 and 106 ignore code. Any other level, 104
     * included, gives -1, which getSoundId also maps to -1.
     */
    public static int soundKeyFor(int chordLevel, int code) {
        switch (chordLevel) {
        case 101:
            return SoundManager.crackSoundCodes[code];
        case 102:
            return SoundManager.CLINK_D5P7_CODE;
        case 103:
            return SoundManager.CLINK_D5M5_CODE;
        case 105:
            return SoundManager.CLINK_CODE;
        case 106:
            return SoundManager.DWSD_CODE;
        default:
            return -1;
        }
    }

}
