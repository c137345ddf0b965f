// Stand-in for ExoPlayer 2.9's offline.ActionFile: stores a list of DownloadActions in one file.
package com.google.android.exoplayer2.offline;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class ActionFile {
  private final File file;

  public ActionFile(File file) {
    this.file = file;
  }

  public DownloadAction[] load(DownloadAction.Deserializer... deserializers) throws IOException {
    if (!file.exists()) {
      return new DownloadAction[0];
    }
    try (DataInputStream in =
        new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
      // No version number is read before the count, unlike ExoPlayer's ActionFile, which writes
      // and checks one.
      DownloadAction[] actions = new DownloadAction[in.readInt()];
      for (int i = 0; i < actions.length; i++) {
        actions[i] = DownloadAction.deserializeFromStream(deserializers, in);
      }
      return actions;
    }
  }

  public void store(DownloadAction... actions) throws IOException {
    File temp = new File(file.getPath() + ".new");
    File parent = file.getAbsoluteFile().getParentFile();
    if (parent != null) {
      parent.mkdirs();
    }
    try (DataOutputStream out =
        new DataOutputStream(new BufferedOutputStream(new FileOutputStream(temp)))) {
      out.writeInt(actions.length);
      for (DownloadAction action : actions) {
        DownloadAction.serializeToStream(action, out);
      }
    }
    if (!temp.renameTo(file)) {
      throw new IOException("Could not write " + file);
    }
  }
}
