/*
 * Builds an in-memory record of an inspection form: definition pages with their questions and
 * sections, plus one flat list of answers. Each answer names its question id and the row it
 * belongs to, with a null row id for questions outside any repeat. partPath gives the path other
 * tests start from to find rows and nested sections.
 */
package com.cytario.prontoforms;

import com.cytario.forms.DataRecordMetadata;
import com.cytario.prontoforms.api.models.datarecords.DataRecordModel;
import com.cytario.prontoforms.api.models.datarecords.QuestionAnswer;
import com.cytario.prontoforms.api.models.formdefinitions.PageItem;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem;
import com.cytario.prontoforms.api.models.formdefinitions.QuestionItem.Kind;
import com.cytario.prontoforms.api.models.formdefinitions.SectionItem;
import com.cytario.prontoforms.ui.form.FormPath;

import java.util.List;

/**
 * An inspection: a page with a repeatable section "parts" of two rows, each of two pages; the
 * second page has a geo stamp and a section "checks" whose first row lies in the first part.
 */
public final class SampleRecord {

  /**
   * Only static helpers; no instances.
   */
  private SampleRecord() {
  }

  /**
   * The three flags apply to the "parts" section only; the nested "checks" section always allows
   * adding, editing and deleting.
   */
  public static DataRecordModel create(DataRecordMetadata.DataRecordFormat format, boolean canAdd,
                                       boolean canEdit, boolean canDelete) {
    PageItem checkPage = new PageItem("check-page",
        List.of(new QuestionItem("check", "Check", false, Kind.TEXT)), List.of());
    // "name" is required and "note" is collapsible; the wrapper test relies on the required name
    // failing validation when cleared.
    PageItem partPage = new PageItem("part-page", List.of(
        new QuestionItem("name", "Part name", true, Kind.TEXT),
        new QuestionItem("note", "Note", false, Kind.COLLAPSIBLE)), List.of());
    PageItem placePage = new PageItem("place-page",
        List.of(new QuestionItem("where", "Location", false, Kind.GEO_STAMP)),
        List.of(new SectionItem("checks", List.of(checkPage), true, true, true)));
    PageItem main = new PageItem("main",
        List.of(new QuestionItem("site", "Site", false, Kind.TEXT)),
        List.of(new SectionItem("parts", List.of(partPage, placePage), canAdd, canEdit, canDelete)));
    // Answers are matched to rows by row id alone; the null "where" values leave the location
    // question unanswered.
    List<QuestionAnswer> answers = List.of(
        new QuestionAnswer("site", null, "Plant 7"),
        new QuestionAnswer("name", "row-1", "Pump"),
        new QuestionAnswer("note", "row-1", "Seals worn"),
        new QuestionAnswer("where", "row-1", null),
        new QuestionAnswer("check", "check-1", "ok"),
        new QuestionAnswer("name", "row-2", "Valve"),
        new QuestionAnswer("note", "row-2", null),
        new QuestionAnswer("where", "row-2", null));
    return new DataRecordModel(new DataRecordMetadata(format, "2.0", null), List.of(main), answers);
  }

  /**
   * @return The path of a row of the section "parts".
   */
  public static FormPath partPath(String rowId) {
    // Tests extend this path with builder() to reach the place-page and its "checks" section.
    return new FormPath.Builder().page("main").section("parts").row(rowId).build();
  }
}
