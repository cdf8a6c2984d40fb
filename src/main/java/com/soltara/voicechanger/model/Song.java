package com.soltara.voicechanger.model;

/**
 * A song of the player screen; PlayerControls names it and calls none of its members.
 */
public class Song {
}
