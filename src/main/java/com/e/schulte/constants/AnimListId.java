/*
 * Holds a fixed list of animation resource ids and returns one of them at random on each call.
 */
package com.e.schulte.constants;

import com.e.schulte.R;

import java.util.Random;

public class AnimListId {
     public static int[] anim = new int[]{
             R.anim.anim_alpha,
             R.anim.anim_rot_l,
             R.anim.anim_rot_r,
             R.anim.anim_scale,
             R.anim.anim_trembling_x,
             R.anim.anim_trembling_y,
     };

    public static int getRandAnim(){
        Random random = new Random();
        // nextInt(anim.length) yields an index from 0 to length-1, so any entry can be chosen.
        int r = random.nextInt(anim.length);
        return anim[r];
    }
}
