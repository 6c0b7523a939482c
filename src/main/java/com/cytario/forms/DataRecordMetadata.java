/*
 * Holds the descriptive fields of one data record: a fixed id and client unique id, a format from
 * which a status is derived, dispatch information and several flags. The short constructor makes
 * the id from the current time. Equality and hashing rest on the id alone. Accessors of the core
 * fields lock on the instance, while the protocol-version, dispatch-metadata, edit-request,
 * in-memory, start-time and snapshot fields are read and written without locking. Predicates such
 * as isDraft, isInboxDraft, isDeletable and isDeclined combine the format or flags with whether a
 * dispatched id is set.
 */
package com.cytario.forms;

import com.cytario.prontoforms.api.models.datarecords.DataRecordModelKt;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;
import com.cytario.prontoforms.api.models.items.DispatchMetadata;
import com.cytario.prontoforms.common.utils.LangUtils;
import com.cytario.prontoforms.utils.VersionUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Describes the metadata associated with a data record.
 * These fields are descriptive of the associated data record and do not contain any
 * data values.
 *
 */
public final class DataRecordMetadata implements Serializable {

  /**
   * Pattern gives a 17-character id: two-digit year, month, day, underscore, 24-hour hours,
   * minutes, seconds, underscore, milliseconds. The short constructor builds its own formatter
   * from ID_DATE_FORMAT rather than using this shared instance.
   */
  public final static SimpleDateFormat ID_CREATOR = new SimpleDateFormat("yyMMdd_HHmmss_SSS", Locale.US);
  public final static String ID_DATE_FORMAT = "yyMMdd_HHmmss_SSS";


  /**
   * Must stay unchanged for previously serialized instances to deserialize.
   */
  public static final long serialVersionUID = 6778561055323458300L;

  public enum DataRecordFormat {
    DRAFT, DISPATCHED, UPLOAD,
    @Deprecated DITTO, OPEN, INCOMPLETE
  }

  private final String id;
  private final String clientUniqueId;

  private DataRecordFormat format;
  private String formId;
  private String name;
  private long timestamp;
  private String protocolVersion;
  private String dispatchedId;
  private boolean deletable;
  private boolean declined;
  private DataRecordStatus mStatus;
  private DispatchMetadata mDispatchMetadata;
  private boolean mEditRequested;
  /**
   * Starts as an immutable empty list, so getTags returns a non-null list unless setTags is given
   * null.
   */
  private List<String> tags = Collections.emptyList();
  /**
   * Client version name associated with the data record.
   */
  private String mClientVersionName;

  private boolean mInMemory;
  private Date mStartTime;
  /**
   * DataRecord snapshot version.
   */
  private int mSnapshotVersion;

  /* Dispatched Data Record */
  private long dispatchedTimestamp;
  private String mSubmittedProtocolVersion;


  /**
   * The copy is shallow: tags, start time and dispatch metadata refer to the same objects as in
   * the source.
   */
  public DataRecordMetadata(DataRecordMetadata other) {
    // The delegated constructor derives a status from the format; the explicit status copy below
    // then replaces it, so a status set through setStatus survives the copy.
    this(other.id, other.clientUniqueId, other.format, other.formId, other.name,
            other.timestamp, other.protocolVersion);

    this.dispatchedId = other.dispatchedId;
    this.deletable = other.deletable;
    this.declined = other.declined;
    this.mStatus = other.mStatus;
    this.mDispatchMetadata = other.mDispatchMetadata;
    this.mEditRequested = other.mEditRequested;
    this.tags = other.tags;
    this.mClientVersionName = other.mClientVersionName;

    this.mInMemory = other.mInMemory;
    this.mStartTime = other.mStartTime;
    this.mSnapshotVersion = other.mSnapshotVersion;

    this.dispatchedTimestamp = other.dispatchedTimestamp;
    this.mSubmittedProtocolVersion = other.mSubmittedProtocolVersion;
  }

  public DataRecordMetadata(DataRecordFormat format, String protocolVersion,
                            String clientUniqueId) {
    // A null clientUniqueId is replaced by a generated one; formId and name start as null and
    // timestamp as 0.
    this(new SimpleDateFormat(ID_DATE_FORMAT, Locale.US).format(new Date()), (clientUniqueId != null) ?
        clientUniqueId : LangUtils.generateUniqueId(), format, null, null, 0L, protocolVersion);
  }


  public DataRecordMetadata(String id, String clientUniqueId, DataRecordFormat format,
                            String formId, String name, long timestamp, String protocolVersion) {
    this.id = id;
    this.clientUniqueId = clientUniqueId;
    this.format = format;
    this.formId = formId;
    this.name = name;
    this.timestamp = timestamp;
    this.protocolVersion = protocolVersion;
    // Called last so that every field assigned above is set; fields the copy constructor assigns
    // afterwards still hold their defaults at this point.
    this.mStatus = DataRecordModelKt.toStatus(format, this);
  }

  public String getId() {
    synchronized(this) {
      return id;
    }
  }

  public String getSubmittedProtocolVersion() {
    return mSubmittedProtocolVersion;
  }

  public void setSubmittedProtocolVersion(String submittedProtocolVersion) {
    mSubmittedProtocolVersion = submittedProtocolVersion;
  }

  public String getProtocolVersion() {
    return protocolVersion;
  }

  /**
   * Compares the provided protocol version with the protocol version of this data record.
   *
   * @param protocolVersion The protocol version string to compare against
   * @return true if this data record's protocol version is older than the provided string
   */
  public boolean isProtocolVersionOlderThan(String protocolVersion) {
    // Returns true only when VersionUtils.compare gives a negative result with this record's
    // version as the first argument.
    return VersionUtils.compare(getProtocolVersion(), protocolVersion) < 0;
  }


  public void setProtocolVersion(String protocolVersion) {
    this.protocolVersion = protocolVersion;
  }

  public String getClientUniqueId() {
    synchronized(this) {
      return clientUniqueId;
    }
  }

  public String getDispatchedId() {
    synchronized(this) {
      return dispatchedId;
    }
  }

  public void setDispatchedId(String dispatchedId) {
    synchronized(this) {
      this.dispatchedId = dispatchedId;
    }
  }

  public String getFormId() {
    synchronized(this) {
      return formId;
    }
  }

  public void setFormId(String formId) {
    synchronized(this) {
      this.formId = formId;
    }
  }

  public String getName() {
    synchronized(this) {
      return name;
    }
  }

  public void setName(String name) {
    synchronized(this) {
      this.name = name;
    }
  }

  public long getTimestamp() {
    synchronized(this) {
      return timestamp;
    }
  }

  public void setTimestamp(long timestamp) {
    synchronized(this) {
      this.timestamp = timestamp;
    }
  }

  public long getDispatchedTimestamp() {
    return dispatchedTimestamp;
  }

  public void setDispatchedTimestamp(long dispatchedTimestamp) {
    this.dispatchedTimestamp = dispatchedTimestamp;
  }

  public DataRecordFormat getFormat() {
    synchronized(this) {
      return format;
    }
  }

  public void setFormat(DataRecordFormat format) {
    synchronized(this) {
      this.format = format;
      // Status is recomputed on every format change, which discards any status given earlier
      // through setStatus.
      this.mStatus = DataRecordModelKt.toStatus(format, this);
    }
  }

  public DataRecordStatus getStatus() {
    synchronized(this) {
      return mStatus;
    }
  }

  public void setStatus(DataRecordStatus status) {
    synchronized(this) {
      // The status can differ from what the format implies until the next setFormat call.
      this.mStatus = status;
    }
  }

  public List<String> getTags() {
    synchronized(this) {
      return tags;
    }
  }

  public void setTags(final List<String> tags) {
    synchronized(this) {
      this.tags = tags;
    }
  }

  public boolean isDeletable() {
    synchronized(this) {
      // An undispatched record is always deletable whatever the flag says. A dispatched one needs
      // the deletable flag and no pending edit request: dispatched, deletable true and edit
      // requested gives false.
      return !isDispatched() || (deletable && !mEditRequested);
    }
  }

  public void setDeletable(boolean deletable) {
    synchronized(this) {
      this.deletable = deletable;
    }
  }

  public boolean isDeclined() {
    synchronized(this) {
      // The declined flag counts only while a dispatched id is set.
      return declined && isDispatched();
    }
  }

  public void setDeclined(boolean decline) {
    synchronized(this) {
      this.declined = decline;
    }
  }

  /**
   * Determines whether this data record has been dispatched.
   *
   * @return True if a dispatched id is set, false otherwise.
   */
  public boolean isDispatched() {
    synchronized(this) {
      // Any non-null dispatched id, even an empty string, counts as dispatched.
      return dispatchedId != null;
    }
  }

  public boolean isUpload() {
    return getFormat() == DataRecordFormat.UPLOAD;
  }

  public boolean isDraft() {
    // DRAFT records split by dispatch state: undispatched ones are drafts, dispatched ones are
    // inbox drafts, and no record is both.
    return getFormat() == DataRecordFormat.DRAFT && !isDispatched();
  }

  public boolean isInboxDraft() {
    return getFormat() == DataRecordFormat.DRAFT && isDispatched();
  }

  public boolean isOpen() {
    return getFormat() == DataRecordFormat.OPEN;
  }

  public boolean isIncomplete() {
    return getFormat() == DataRecordFormat.INCOMPLETE;
  }

  /**
   * Flag marking a DataRecord that is held in memory.
   *
   * @return True if the DataRecord is in memory, otherwise false.
   */
  public boolean isInMemory() {
    return mInMemory;
  }

  public void setInMemory(final boolean inMemory) {
    mInMemory = inMemory;
  }

  /**
   * @return The start time of the DataRecord.
   */
  public Date getStartTime() {
    return mStartTime;
  }

  public void setStartTime(final Date startTime) {
    mStartTime = startTime;
  }

  /**
   * Returns the internal revision version of the content of the DataRecord.
   *
   * @return The revision version
   */
  public int getSnapshotVersion() {
    return mSnapshotVersion;
  }

  public void setSnapshotVersion(final int snapshotVersion) {
    mSnapshotVersion = snapshotVersion;
  }

  /**
   * Can be null if not a dispatched DataRecord.
   */
  public DispatchMetadata getDispatchMetadata() {
    return mDispatchMetadata;
  }

  public void setDispatchMetadata(DispatchMetadata dispatchMetadata) {
    mDispatchMetadata = dispatchMetadata;
  }

  public boolean isEditRequested() {
    return mEditRequested;
  }

  public void setEditRequested(boolean editRequested) {
    mEditRequested = editRequested;
  }

  @Override
  public boolean equals(Object o) {
    if(o == this) {
      return true;
    } else if(o instanceof DataRecordMetadata) {
      DataRecordMetadata other = (DataRecordMetadata) o;

      // A null id never equals another record
      return this.getId() == null ? false :
          this.getId().equals(other.getId());
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Requires a non-null id; with a null id this call throws NullPointerException.
    return this.getId().hashCode();
  }

  @Override
  public String toString() {
    // Records held in memory omit the name from their text.
    return isInMemory() ?
        String.format("DR: %s", clientUniqueId) :
        String.format("DR: %s; name=%s", clientUniqueId, name);
  }

  public String getClientVersionName() {
    return mClientVersionName;
  }

  public void setClientVersionName(String clientVersionName) {
    mClientVersionName = clientVersionName;
  }
}
