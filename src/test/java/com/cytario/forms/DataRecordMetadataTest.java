/*
 * Tests DataRecordMetadata. It covers the id and the status that follows the format, how a
 * dispatched id turns a draft into an inbox draft and changes the delete and decline rules,
 * copying and equality, and how protocol versions compare.
 */
package com.cytario.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cytario.forms.DataRecordMetadata.DataRecordFormat;
import com.cytario.prontoforms.api.models.datarecords.DataRecordStatus;

import org.junit.Test;

public class DataRecordMetadataTest {

  @Test
  public void newRecordHasIdAndStatusOfItsFormat() {
    DataRecordMetadata metadata = new DataRecordMetadata(DataRecordFormat.UPLOAD, "2.1", null);
    // A new record gets a 17-character id and a client unique id that is not empty, even with null
    // as the last constructor argument.
    assertEquals(17, metadata.getId().length());
    assertFalse(metadata.getClientUniqueId().isEmpty());
    assertEquals(DataRecordStatus.UPLOAD, metadata.getStatus());

    // The status follows the format again after setFormat.
    metadata.setFormat(DataRecordFormat.DRAFT);
    assertEquals(DataRecordStatus.DRAFT, metadata.getStatus());
    assertTrue(metadata.isDraft());
  }

  @Test
  public void dispatchedDraftIsInboxDraftAndFollowsDeleteAndDeclineRules() {
    DataRecordMetadata metadata = new DataRecordMetadata(DataRecordFormat.DRAFT, "2.1", "c1");
    // The declined flag does not count on a plain draft, which stays deletable.
    metadata.setDeclined(true);
    assertTrue(metadata.isDeletable());
    assertFalse(metadata.isDeclined());

    // With a dispatched id, the DRAFT format gives INBOX_DRAFT and isDraft turns false. The
    // earlier declined flag now counts, and the record is not deletable.
    metadata.setDispatchedId("d1");
    metadata.setFormat(DataRecordFormat.DRAFT);
    assertEquals(DataRecordStatus.INBOX_DRAFT, metadata.getStatus());
    assertTrue(metadata.isInboxDraft());
    assertFalse(metadata.isDraft());
    assertTrue(metadata.isDeclined());
    assertFalse(metadata.isDeletable());

    metadata.setDeletable(true);
    assertTrue(metadata.isDeletable());
    // An edit request makes the record not deletable again, even after setDeletable(true).
    metadata.setEditRequested(true);
    assertFalse(metadata.isDeletable());
  }

  @Test
  public void copyKeepsIdentityAndSetStatus() {
    DataRecordMetadata metadata = new DataRecordMetadata(DataRecordFormat.OPEN, "2.1", "c1");
    metadata.setStatus(DataRecordStatus.UPLOAD);
    metadata.setSnapshotVersion(3);
    // The copy equals the original and keeps the status and snapshot version that were set on it.
    DataRecordMetadata copy = new DataRecordMetadata(metadata);
    assertEquals(metadata, copy);
    assertEquals(DataRecordStatus.UPLOAD, copy.getStatus());
    assertEquals(3, copy.getSnapshotVersion());
    // A record built through the seven-argument constructor is not equal to it.
    assertNotEquals(metadata, new DataRecordMetadata(null, "c1", DataRecordFormat.OPEN, null, null, 0L, "2.1"));
  }

  @Test
  public void protocolVersionsCompareNumberByNumber() {
    DataRecordMetadata metadata = new DataRecordMetadata(DataRecordFormat.OPEN, "1.9", "c1");
    // The parts compare as numbers: 9 < 10, so 1.9 is older than 1.10.
    assertTrue(metadata.isProtocolVersionOlderThan("1.10"));
    // A missing trailing part counts as 0, so 1.9 is not older than 1.9.0, and the next line shows
    // it is not older than 1.8.5 either.
    assertFalse(metadata.isProtocolVersionOlderThan("1.9.0"));
    assertFalse(metadata.isProtocolVersionOlderThan("1.8.5"));
    metadata.setProtocolVersion("2");
    assertFalse(metadata.isProtocolVersionOlderThan("2.0"));
    // Comparing 2 with 2.0.1, the first two parts are equal and the third is 0 < 1, so 2 is older.
    assertTrue(metadata.isProtocolVersionOlderThan("2.0.1"));
  }
}
