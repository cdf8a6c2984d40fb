package com.soltara.voicechanger.ui;

/**
 * Whether the studio's player panel is open; MainActivity's Back closes it first.
 */
public class PanelState {
    public static boolean isSlidingPanelOpen = false;
}
