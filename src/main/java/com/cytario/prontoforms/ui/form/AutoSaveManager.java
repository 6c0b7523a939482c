package com.cytario.prontoforms.ui.form;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormListener;
import com.cytario.prontoforms.PresentableError;
import com.cytario.prontoforms.R;
import com.cytario.prontoforms.common.utils.LogUtils;
import com.cytario.prontoforms.form.DataRecordStore;

import org.slf4j.event.Level;

import java.io.IOException;

/**
 * Writes a form's data record: each callback runs on the main thread once the write is done. A
 * failed write goes to the activity's FormListener instead.
 */
public class AutoSaveManager
{
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public AutoSaveManager(Context context)
    {
        mContext = context.getApplicationContext();
    }

    /**
     * Writes the open working copy of the activity's record.
     */
    public void saveForm(AbstractFormActivity activity, Runnable callback)
    {
        write(activity, true, callback);
    }

    /**
     * Writes the record itself in its own format and drops the open copy.
     */
    public void replaceDataRecord(AbstractFormActivity activity, Runnable callback)
    {
        write(activity, false, callback);
    }

    public void deleteOpenDataRecord(DataRecordMetadata metadata, Runnable callback)
    {
        DataRecordStore.deleteOpen(mContext, metadata.getId());
        mHandler.post(callback);
    }

    /**
     * @param open True for the open copy, written as OPEN; false for the record itself.
     */
    private void write(AbstractFormActivity activity, boolean open, Runnable callback)
    {
        DataRecordWrapper wrapper = activity.mDataRecordWrapper;
        DataRecordMetadata metadata = wrapper.getDataRecordMetadata();
        try
        {
            DataRecordStore.write(mContext, wrapper.toDataRecordModel(open ? DataRecordMetadata.DataRecordFormat.OPEN : metadata.getFormat()), open);
            if (!open)
            {
                DataRecordStore.deleteOpen(mContext, metadata.getId());
            }
            mHandler.post(callback);
        }
        catch (IOException e)
        {
            LogUtils.log(AutoSaveManager.class, Level.ERROR, "Failed to save " + metadata, e);
            ((FormListener) activity).onFormError(new PresentableError(mContext.getString(R.string.error_save)));
        }
    }
}
