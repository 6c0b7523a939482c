package com.cytario.prontoforms.form;

import android.content.Context;

import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps data records under the app's files dir, two files a record: the record itself and its
 * open working copy.
 */
public final class DataRecordStore {

  private DataRecordStore() {
  }

  private static File file(Context context, String datarecordId, boolean open) {
    return new File(new File(context.getFilesDir(), "datarecords"),
        datarecordId + (open ? ".open" : ".record"));
  }

  /**
   * @param open True to write the open working copy, false for the record itself.
   */
  public static void write(Context context, DataRecordModel record, boolean open) throws IOException {
    File file = file(context, record.getMetadata().getId(), open);
    file.getParentFile().mkdirs();
    try(ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
      out.writeObject(record);
    }
  }

  /**
   * @return The open copy when there is one, else the record, or null when neither is stored.
   */
  public static DataRecordModel read(Context context, String datarecordId)
      throws IOException, ClassNotFoundException {
    File file = file(context, datarecordId, true);
    if(!file.exists()) {
      file = file(context, datarecordId, false);
    }
    if(!file.exists()) {
      return null;
    }
    try(ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
      return (DataRecordModel) in.readObject();
    }
  }

  public static void deleteOpen(Context context, String datarecordId) {
    file(context, datarecordId, true).delete();
  }
}
