/*
 * Tests which rows the app's content provider returns for help lists and for complaint lists. Each
 * test inserts rows through the ContentResolver under content URIs, then queries one column and
 * compares the joined values. The help test covers the deleted and help_available flags, and which
 * of two first_help rows is returned. The complaint test covers the three sortingStrategy orders
 * and the two per-user filters, with user 7 stored as the current user.
 */
package br.org.drarodor.protesteagora;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import br.org.drarodor.protesteagora.utils.LoginManager;

import org.junit.Test;

public class ProviderTest extends AppTest {

	/**
	 * Takes alternating column names and values, so the list must hold an even number of items.
	 * Every value is stored in its String.valueOf form, so 1 becomes "1".
	 */
	private void insert(String path, Object... namesAndValues) {
		ContentValues values = new ContentValues();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			values.put((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
		}
		app.getContentResolver().insert(Uri.parse("content://br.org.drarodor.protesteagora/" + path), values);
	}

	/**
	 * Joins the chosen column of every row with single spaces, in cursor order. For example, rows
	 * 2, 3, 1 give "2 3 1", and no rows give the empty string.
	 */
	private String column(String path, int column) {
		StringBuilder s = new StringBuilder();
		Cursor c = query(path);
		while (c.moveToNext()) {
			s.append(s.length() > 0 ? " " : "").append(c.getString(column));
		}
		c.close();
		return s.toString();
	}

	@Test
	public void helpListsHoldOnlyHelpfulLiveRows() {
		insert("defendant_categories", "rid", 1, "deleted", 0, "help_available", 1);
		insert("defendant_categories", "rid", 2, "deleted", 0, "help_available", 0);
		insert("defendant_categories", "rid", 3, "deleted", 1, "help_available", 1);
		insert("defendant_categories/1/subjects", "rid", 11, "deleted", 0, "help_available", 1, "defendant_category_rid", 1);
		insert("defendant_categories/1/subjects", "rid", 12, "deleted", 0, "help_available", 0, "defendant_category_rid", 1);
		insert("defendant_categories/1/subjects", "rid", 13, "deleted", 1, "help_available", 1, "defendant_category_rid", 1);
		insert("defendant_categories/2/subjects", "rid", 21, "deleted", 0, "help_available", 1, "defendant_category_rid", 2);
		insert("first_help", "html", "old", "defendant_category_rid", 1, "complaint_subject_rid", 11);
		insert("first_help", "html", "new", "defendant_category_rid", 1, "complaint_subject_rid", 11);
		insert("first_help", "html", "other", "defendant_category_rid", 2, "complaint_subject_rid", 21);

		// Only category 1 is both live and helpful: category 2 has help_available 0 and category 3
		// is deleted.
		assertEquals("1", column("defendant_categories/help", 1));
		// Of category 1's subjects, only 11 is live and helpful. Subject 21 belongs to category 2
		// and stays out of this list.
		assertEquals("11", column("defendant_categories/1/subjects/help", 1));
		// Two help rows share category 1 and subject 11, and the expected "new" means the later
		// insert is the one returned.
		assertEquals("new", column("first_help/1/11", 1));
	}

	@Test
	public void complaintListsFilterAndSortAsTheTabsAsk() {
		// Makes user 7 the current user, which the createdByCurrentUser query matches against
		// plaintiff_rid.
		LoginManager.store_user(app.getContentResolver(), 7, "ana@example.org", "t", "ana");
		insert("complaints", "rid", 1, "creation_time", 100, "number_of_supports", 5, "distance", 100, "plaintiff_rid", 7);
		insert("complaints", "rid", 2, "creation_time", 300, "number_of_supports", 1, "plaintiff_rid", 8, "relevant_to_current_user", 1);
		insert("complaints", "rid", 3, "creation_time", 200, "number_of_supports", 9, "distance", 300, "plaintiff_rid", 7, "relevant_to_current_user", 1);
		// Complaint 4 is deleted, so it must be absent from every list, even though it would lead
		// each ordering.
		insert("complaints", "rid", 4, "creation_time", 400, "number_of_supports", 20, "distance", 10, "plaintiff_rid", 7,
				"relevant_to_current_user", 1, "deleted", 1);

		// Strategy 0 is newest first by creation_time: 2 (300), 3 (200), 1 (100).
		assertEquals("2 3 1", column("complaints?sortingStrategy=0", 1));
		// Strategy 1 is most supports first: 3 (9), 1 (5), 2 (1).
		assertEquals("3 1 2", column("complaints?sortingStrategy=1", 1));
		// Strategy 2 is nearest first: 1 (100), then 3 (300), then 2, which has no distance and
		// comes last.
		assertEquals("1 3 2", column("complaints?sortingStrategy=2", 1));
		// Only complaints 1 and 3 belong to user 7, and they are listed newest first.
		assertEquals("3 1", column("complaints?createdByCurrentUser=true", 1));
		// Complaints 2 and 3 are flagged relevant_to_current_user and listed newest first; deleted
		// complaint 4 is left out.
		assertEquals("2 3", column("complaints?relevantToCurrentUser=true", 1));
	}
}
