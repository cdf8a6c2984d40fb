package com.soltara.voicechanger.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.soltara.voicechanger.model.Song;
import com.soltara.voicechanger.utils.RecordManager;

import java.util.List;

/**
 * Player screen operations. Callers of applyEffect pass, in order, eq1 to eq4, then bass, then
 * virtualizer.
 */
public interface PlayerControls {
    void setPitch(float pitch);

    void seekTo(int percentage);

    void showMenu(View view, Context context);

    void setTempo(float tempo);

    void playSong(Song song, List<Song> songList, Uri uri, Context context);

    void showSaveDialog(String currentFilePathInput, String s, View parentView, RecordManager recordManager);

    void updateSongList(List<Song> songList);

    void playSongList(List<Song> songList, int index);

    void playSongsFrom(List<Song> songList, int songIndex, boolean fromFiles);

    void applyEffect(boolean isCustom, int eq1, int eq2, int eq3, int eq4, int bass, int virtualizer);

    void renameFiles(String[] selectedFiles, String newNameFolder);

    void setVolume(float volume);

    void setSavedValue(String utilType, int value);

    void showMessage(String title, String content);

    void setLooping(boolean looping);

    void setMuted(boolean isMute);

    void setRecordingState(boolean isRecord);

    void clearEffects();

    void stopPlayback();

    void pausePlayback();

    void startPlayback();

    void resetEffects();

    void updateUi();

    void refreshList();

    void showProgress();

    void hideProgress();

    void onRecordingStarted();

    void onRecordingStopped();

    void onPlaybackCompleted();
}
