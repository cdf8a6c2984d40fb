// Stand-in for the directory chooser library's dialog: lists the sub-folders of the current folder
// (starting at external storage); a tap enters one, Select and Cancel tell the host activity.
package net.rdrei.android.dirchooser;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

public class DirectoryChooserFragment extends DialogFragment {

    private File current = Environment.getExternalStorageDirectory();
    private ArrayAdapter<String> adapter;

    public interface OnFragmentInteractionListener {
        void onSelectDirectory(String path);

        void onCancelChooser();
    }

    public static DirectoryChooserFragment newInstance(DirectoryChooserConfig config) {
        return new DirectoryChooserFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        OnFragmentInteractionListener listener = (OnFragmentInteractionListener) getActivity();
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        ListView listView = new ListView(getActivity());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            current = new File(current, adapter.getItem(position));
            refresh();
        });
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(current.getPath())
                .setView(listView)
                .setPositiveButton("Select", (d, which) -> listener.onSelectDirectory(current.getPath()))
                .setNegativeButton(android.R.string.cancel, (d, which) -> listener.onCancelChooser())
                .create();
        refresh();
        return dialog;
    }

    private void refresh() {
        adapter.clear();
        File[] folders = current.listFiles(File::isDirectory);
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                adapter.add(folder.getName());
            }
        }
        if (getDialog() != null) {
            getDialog().setTitle(current.getPath());
        }
    }
}
