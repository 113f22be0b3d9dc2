/*
 * Static wrappers over display and rendering calls. Three return the display's rounded corner at
 * top left, top right and bottom right; the others create a blur RenderEffect and apply it to a
 * RenderNode. These platform methods need Android 12 (API 31).
 */
package com.obvodor.dartsmind.zlSupport;

import android.graphics.RenderEffect;
import android.graphics.RenderNode;
import android.graphics.Shader;
import android.view.Display;
import android.view.RoundedCorner;

public abstract class DisplayEffectHelper {
    public static RoundedCorner getTopLeftCorner(Display display) {
        // getRoundedCorner returns null when the display has no rounded corner at that position.
        return display.getRoundedCorner(RoundedCorner.POSITION_TOP_LEFT);
    }
    public static RoundedCorner getTopRightCorner(Display display) {
        return display.getRoundedCorner(RoundedCorner.POSITION_TOP_RIGHT);
    }
    public static RoundedCorner getBottomRightCorner(Display display) {
        return display.getRoundedCorner(RoundedCorner.POSITION_BOTTOM_RIGHT);
    }
    public static RenderEffect createBlurEffect(float radiusX, float radiusY) {
        // MIRROR tile mode reflects edge pixels when the blur samples beyond the content bounds.
        return RenderEffect.createBlurEffect(radiusX, radiusY, Shader.TileMode.MIRROR);
    }
    public static void setNodeRenderEffect(RenderNode node, RenderEffect effect) {
        node.setRenderEffect(effect);
    }
}
