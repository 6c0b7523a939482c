package com.cytario.prontoforms.ui;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * A loader whose failed load delivers null and keeps the exception.
 */
public abstract class AbstractAsyncTaskLoader<T> extends AsyncTaskLoader<T>
{
    private T mResult;
    private Exception mException;

    public AbstractAsyncTaskLoader(Context context)
    {
        super(context);
    }

    protected abstract T load() throws Exception;

    @Override
    public T loadInBackground()
    {
        try
        {
            mException = null;
            return load();
        }
        catch (Exception e)
        {
            mException = e;
            return null;
        }
    }

    /**
     * @return Why the last load failed, or null.
     */
    public Exception getException()
    {
        return mException;
    }

    @Override
    public void deliverResult(T data)
    {
        mResult = data;
        super.deliverResult(data);
    }

    @Override
    protected void onStartLoading()
    {
        // A result already delivered stays with the loader manager.
        if (mResult == null)
        {
            forceLoad();
        }
    }

    @Override
    protected void onReset()
    {
        cancelLoad();
        mResult = null;
    }
}
