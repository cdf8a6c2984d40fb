// Stand-in for the directory chooser library's config, with the builder calls the app makes
// (new folder name, read-only folders, name editing); the small chooser here uses none of them.
package net.rdrei.android.dirchooser;

public class DirectoryChooserConfig {

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder a(String newDirectoryName) {
            return this;
        }

        public Builder a(boolean allowReadOnlyDirectory) {
            return this;
        }

        public Builder b(boolean allowNewDirectoryNameModification) {
            return this;
        }

        public DirectoryChooserConfig build() {
            return new DirectoryChooserConfig();
        }
    }
}
