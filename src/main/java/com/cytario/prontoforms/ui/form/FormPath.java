/*
 * An ordered list of (page, section, row) entries that locates a nested repeat row. It can be
 * turned into a slash-joined string and passed through a Parcel. Paths are made through Builder,
 * either from scratch or from builder() on an existing path, and getParent drops the innermost
 * entry. The parcel holds the entry count followed by three strings per entry, and CREATOR reads
 * them back through a Builder in the same order.
 */
package com.cytario.prontoforms.ui.form;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a repeat row lies in a form: an entry (page, section, row) for each repeat on the way,
 * outermost first.
 */
public class FormPath implements Parcelable
{
    /**
     * Each path has its own list, copied in build() or getParent().
     */
    private final List<Entry> mEntries;

    private FormPath(List<Entry> entries)
    {
        mEntries = entries;
    }

    public List<Entry> getEntries()
    {
        return mEntries;
    }

    public Entry getLastEntry()
    {
        // Throws on a path with no entries, which a Builder that never had row() called would
        // produce.
        return mEntries.get(mEntries.size() - 1);
    }

    /**
     * @return The path without its last entry, or null for a path of one entry.
     */
    public FormPath getParent()
    {
        // For example, the path p/s/r1/p2/s2/r2 has the parent p/s/r1.
        return mEntries.size() > 1 ? new FormPath(new ArrayList<>(mEntries.subList(0, mEntries.size() - 1))) : null;
    }

    /**
     * @return A builder that goes on from this path.
     */
    public Builder builder()
    {
        Builder builder = new Builder();
        // Only finished entries are copied. The new builder's pending page and section start as
        // null, so page() and section() should be called before the next row().
        builder.mEntries.addAll(mEntries);
        return builder;
    }

    @Override
    public String toString()
    {
        StringBuilder buf = new StringBuilder();
        for (Entry entry : mEntries)
        {
            // Entries and the three ids inside each entry are both joined by '/'. So entries (p,
            // s, r1) and (p2, s2, r2) read p/s/r1/p2/s2/r2.
            buf.append(buf.length() == 0 ? "" : "/").append(entry.mPageId).append('/')
                    .append(entry.mSectionId).append('/').append(entry.mRowId);
        }
        return buf.toString();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The count comes first so the reader knows how many triples follow.
        dest.writeInt(mEntries.size());
        for (Entry entry : mEntries)
        {
            dest.writeString(entry.mPageId);
            dest.writeString(entry.mSectionId);
            dest.writeString(entry.mRowId);
        }
    }

    public static final Creator<FormPath> CREATOR = new Creator<FormPath>()
    {
        @Override
        public FormPath createFromParcel(Parcel source)
        {
            Builder builder = new Builder();
            for (int i = source.readInt(); i > 0; i--)
            {
                // Reads each triple in the written order of page, section, row. Each call
                // overwrites the builder's pending page and section, so every entry gets its own.
                builder.page(source.readString()).section(source.readString()).row(source.readString());
            }
            return builder.build();
        }

        @Override
        public FormPath[] newArray(int size)
        {
            return new FormPath[size];
        }
    };

    public static class Entry
    {
        private final String mPageId;
        private final String mSectionId;
        private final String mRowId;

        private Entry(String pageId, String sectionId, String rowId)
        {
            mPageId = pageId;
            mSectionId = sectionId;
            mRowId = rowId;
        }

        public String getPageId()
        {
            return mPageId;
        }

        public String getSectionId()
        {
            return mSectionId;
        }

        public String getRowId()
        {
            return mRowId;
        }
    }

    /**
     * Takes page, section and row in turn; each row closes an entry.
     */
    public static class Builder
    {
        /**
         * Finished entries. The page and section below stay pending until row() closes them.
         */
        private final List<Entry> mEntries = new ArrayList<>();
        private String mPageId;
        private String mSectionId;

        public Builder page(String pageId)
        {
            mPageId = pageId;
            return this;
        }

        public Builder section(String sectionId)
        {
            mSectionId = sectionId;
            return this;
        }

        public Builder row(String rowId)
        {
            // Page and section are kept after a row, so a later row() without new calls reuses
            // them.
            mEntries.add(new Entry(mPageId, mSectionId, rowId));
            return this;
        }

        public FormPath build()
        {
            // Copies the list, so a builder that keeps going does not change paths already built.
            return new FormPath(new ArrayList<>(mEntries));
        }
    }
}
