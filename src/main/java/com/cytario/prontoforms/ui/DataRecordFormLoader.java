/*
 * Runs on the loader's background thread: reads the stored model by id and builds the wrapper
 * tree, and any failure reaches callers as a null result with getException set.
 */
package com.cytario.prontoforms.ui;

import android.content.Context;

import com.cytario.forms.DataRecordWrapper;
import com.cytario.forms.FormLoadException;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.form.DataRecordStore;

/**
 * Loads a stored data record, its open copy first, into a DataRecordWrapper.
 */
public class DataRecordFormLoader extends AbstractAsyncTaskLoader<DataRecordWrapper>
{
    private final String mDataRecordId;

    public DataRecordFormLoader(Context context, String datarecordId)
    {
        super(context);
        mDataRecordId = datarecordId;
    }

    @Override
    protected DataRecordWrapper load() throws Exception
    {
        DataRecordModel record = DataRecordStore.read(getContext(), mDataRecordId);
        if (record == null)
        {
            // A missing record becomes a FormLoadException, so getException tells it apart from
            // read errors.
            throw new FormLoadException("No data record with id " + mDataRecordId);
        }
        return new DataRecordWrapper(record);
    }
}
