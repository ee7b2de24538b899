/*
 * Persists categories and tasks in a SQLite file at schema version 2, seeding default categories
 * and tutorial tasks when the file is first created. Categories are always read by ascending
 * position and tasks by descending position_in_category, so a larger task position shows first.
 * Each public method opens its own readable or writable database and closes it before returning.
 * Multi-row writes are wrapped in a transaction so they commit together. Deleting or restoring a
 * category ends with reorderCategories, which keeps category positions a gap-free 0..n-1 sequence.
 */
package com.galsavex.todo.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Category;
import app.model.Task;

import com.galsavex.todo.R;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite store for categories and tasks. Category.id and Task.id hold the row _id, Category.position
 * the position column and Task.position the position_in_category value.
 */
public class TaskDatabase extends SQLiteOpenHelper {
	/**
	 * Used only to load the default categories and tutorial strings inside onCreate.
	 */
	private Context context;

	public TaskDatabase(Context context) {
		// When an existing file reports a version below 2, onUpgrade runs before the first query.
		super(context, "tasks.db", null, 2);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tasks.category stores a categories _id with no foreign key, so deleteCategory has to
		// remove the matching tasks itself.
		db.execSQL("CREATE TABLE tasks("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT,"
				+ "category INTEGER,"
				+ "position_in_category INTEGER," + "is_completed INTEGER)");
		db.execSQL("CREATE TABLE categories("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "title TEXT,"
				+ "position INTEGER,"
				+ "color INTEGER,"
				+ "is_hidden INTEGER DEFAULT 0)");
		// Categories go in first. On a fresh AUTOINCREMENT table the first default category gets
		// _id 1, which is the category that insertTutorialTasks hard-codes.
		insertDefaultCategories(db);
		insertTutorialTasks(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Switching on oldVersion + 1 selects the step that reaches the next version. A version-1
		// file runs case 2 and gains is_hidden, while fresh installs already get that column from
		// onCreate.
		switch (oldVersion + 1) {
			case 2:
				db.execSQL("ALTER TABLE categories ADD COLUMN is_hidden INTEGER DEFAULT 0");
				break;
		}
	}

	private void insertDefaultCategories(SQLiteDatabase database) {
		List<Category> defaultCategories = CategoryUtils.getDefaultCategories(context);
		database.beginTransaction();
		try {
			for (int i = 0; i < defaultCategories.size(); i++) {
				Category category = defaultCategories.get(i);
				ContentValues values = new ContentValues();
				values.put("title", category.title);
				values.put("color", category.color);
				// Each default category's list index becomes its position, giving 0..n-1.
				values.put("position", i);
				database.insert("categories", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	private void insertTutorialTasks(SQLiteDatabase database) {
		String[] tutorials = context.getResources().getStringArray(R.array.tutorial);
		database.beginTransaction();
		try {
			for (int i = 0; i < tutorials.length; i++) {
				ContentValues values = new ContentValues();
				values.put("title", tutorials[i]);
				values.put("category", 1);
				// Positions count down. With three tutorial strings they get 3, 2 and 1, so the
				// descending read shows them in array order.
				values.put("position_in_category", tutorials.length - i);
				// The boolean is stored as integer 0 or 1, which is why readers compare
				// is_completed with 1.
				values.put("is_completed", false);
				database.insert("tasks", null, values);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	// Renumbers the category positions to 0..n-1 in their current order.
	private void reorderCategories(SQLiteDatabase database) {
		// The query runs before the transaction begins. The cursor is closed in finally after the
		// transaction ends.
		Cursor cursor = database.rawQuery("SELECT * FROM categories ORDER BY position ASC", null);
		database.beginTransaction();
		try {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					Category category = new Category();
					category.id = cursor.getInt(cursor.getColumnIndex("_id"));
					// getPosition is the row's 0-based index in the sorted result. Stored
					// positions 0, 2, 5 become 0, 1, 2, and a fractional 1.5 becomes 2.
					category.position = cursor.getPosition();
					ContentValues contentValues = new ContentValues();
					contentValues.put("position", category.position);
					database.update("categories", contentValues, "_id = " + category.id, null);
					cursor.moveToNext();
				}
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			cursor.close();
		}
	}

	/**
	 * Returns the new _id cast to int, which is -1 if insert fails. is_hidden is left to its
	 * default of 0.
	 */
	public int insertCategory(Category category) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", category.title);
		contentValues.put("position", category.position);
		contentValues.put("color", category.color);
		int categoryId = (int) database.insert("categories", null, contentValues);
		database.close();
		return categoryId;
	}

	/**
	 * Builds one flat list in which each visible category is followed by its tasks, so callers
	 * must check each element's type. Hidden categories and their tasks are left out. One task
	 * query runs per visible category.
	 */
	public List<Object> loadCategoriesAndTasks() {
		List<Object> categoriesAndTasks = new ArrayList<>(128);
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM categories ORDER BY position ASC", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Category category = new Category();
				category.id = cursor.getInt(cursor.getColumnIndex("_id"));
				category.title = cursor.getString(cursor.getColumnIndex("title"));
				category.position = cursor.getInt(cursor.getColumnIndex("position"));
				category.color = cursor.getInt(cursor.getColumnIndex("color"));
				category.hidden = cursor.getInt(cursor.getColumnIndex("is_hidden")) == 1;
				if (!category.hidden) {
					categoriesAndTasks.add(category);
					Cursor taskCursor = database.rawQuery("SELECT * FROM tasks WHERE category = " + category.id
							+ " ORDER BY position_in_category DESC", null);
					if (taskCursor.moveToFirst()) {
						while (!taskCursor.isAfterLast()) {
							Task task = new Task();
							// Every task in a category points at that same Category object.
							task.category = category;
							task.id = taskCursor.getInt(taskCursor.getColumnIndex("_id"));
							task.text = taskCursor.getString(taskCursor.getColumnIndex("title"));
							task.position = taskCursor.getLong(taskCursor.getColumnIndex("position_in_category"));
							task.completed = taskCursor.getInt(taskCursor.getColumnIndex("is_completed")) == 1;
							categoriesAndTasks.add(task);
							taskCursor.moveToNext();
						}
					}
					taskCursor.close();
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		database.close();
		return categoriesAndTasks;
	}

	/**
	 * Unlike loadCategoriesAndTasks, this includes hidden categories.
	 */
	public List<Category> getCategories() {
		// Reads the same columns as loadCategoriesAndTasks but queries no tasks.
		List<Category> categories = new ArrayList<>(16);
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM categories ORDER BY position ASC", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Category category = new Category();
				category.id = cursor.getInt(cursor.getColumnIndex("_id"));
				category.title = cursor.getString(cursor.getColumnIndex("title"));
				category.position = cursor.getInt(cursor.getColumnIndex("position"));
				category.color = cursor.getInt(cursor.getColumnIndex("color"));
				category.hidden = cursor.getInt(cursor.getColumnIndex("is_hidden")) == 1;
				categories.add(category);
				cursor.moveToNext();
			}
		}
		cursor.close();
		database.close();
		return categories;
	}

	/**
	 * Overwrites every editable column, including is_hidden. The position is written as given, so
	 * the caller is responsible for keeping positions distinct.
	 */
	public void updateCategory(Category category) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", category.title);
		contentValues.put("position", category.position);
		contentValues.put("color", category.color);
		contentValues.put("is_hidden", category.hidden);
		database.update("categories", contentValues, "_id = " + category.id, null);
		database.close();
	}

	/**
	 * Each category's list index becomes its position, so the list order is the new order. Rows
	 * absent from the list keep their old positions.
	 */
	public void updateCategoryPositions(List<Category> categories) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			for (int i = 0; i < categories.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("position", i);
				database.update("categories", contentValues, "_id = " + categories.get(i).id, null);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Removes the category row and its tasks, then renumbers. Deleting position 1 from 0, 1, 2
	 * leaves 0, 1.
	 */
	public void deleteCategory(Category category) {
		SQLiteDatabase database = getWritableDatabase();
		database.delete("categories", "_id = " + category.id, null);
		database.delete("tasks", "category = " + category.id, null);
		// This runs on the same open handle, so it must come before close.
		reorderCategories(database);
		database.close();
	}

	/**
	 * task.id is not written. SQLite assigns a fresh _id, and the Task object is not updated with
	 * it.
	 */
	public void insertTask(Task task) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", task.text);
		contentValues.put("category", task.category.id);
		contentValues.put("position_in_category", task.position);
		contentValues.put("is_completed", task.completed);
		database.insert("tasks", null, contentValues);
		database.close();
	}

	/**
	 * Matches rows by _id in a single transaction. A task whose id matches no row updates nothing
	 * and raises no error.
	 */
	public void updateTasks(List<Task> tasks) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			for (Task task : tasks) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("title", task.text);
				contentValues.put("category", task.category.id);
				contentValues.put("position_in_category", task.position);
				contentValues.put("is_completed", task.completed);
				database.update("tasks", contentValues, "_id = " + task.id, null);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}

	/**
	 * Uses the same row-to-Task mapping as loadCategoriesAndTasks but does not check whether the
	 * category is hidden.
	 */
	public List<Task> getTasksForCategory(Category category) {
		List<Task> tasks = new ArrayList<>(16);
		SQLiteDatabase database = getReadableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM tasks WHERE category = " + category.id
				+ " ORDER BY position_in_category DESC", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Task task = new Task();
				task.category = category;
				task.id = cursor.getInt(cursor.getColumnIndex("_id"));
				task.text = cursor.getString(cursor.getColumnIndex("title"));
				task.position = cursor.getLong(cursor.getColumnIndex("position_in_category"));
				task.completed = cursor.getInt(cursor.getColumnIndex("is_completed")) == 1;
				tasks.add(task);
				cursor.moveToNext();
			}
		}
		cursor.close();
		database.close();
		return tasks;
	}

	/**
	 * Collects every completed task across all categories, deletes those rows by _id in one
	 * transaction, and returns them so they can be reinserted.
	 */
	public List<Task> removeCompletedTasks() {
		List<Task> completedTasks = new ArrayList<>(16);
		SQLiteDatabase database = getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT * FROM tasks WHERE is_completed = 1", null);
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				Task task = new Task();
				// Only the category id is filled in, which is all that insertTasks reads from it.
				task.category = new Category();
				task.category.id = cursor.getInt(cursor.getColumnIndex("category"));
				task.id = cursor.getInt(cursor.getColumnIndex("_id"));
				task.text = cursor.getString(cursor.getColumnIndex("title"));
				task.position = cursor.getLong(cursor.getColumnIndex("position_in_category"));
				task.completed = true;
				completedTasks.add(task);
				cursor.moveToNext();
			}
		}
		cursor.close();
		// The read cursor is closed before the deletes begin.
		database.beginTransaction();
		try {
			for (Task task : completedTasks) {
				database.delete("tasks", "_id = " + task.id, null);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
		return completedTasks;
	}

	public void updateTask(Task task) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("title", task.text);
		contentValues.put("category", task.category.id);
		contentValues.put("position_in_category", task.position);
		contentValues.put("is_completed", task.completed);
		database.update("tasks", contentValues, "_id = " + task.id, null);
		database.close();
	}

	public void deleteTask(Task task) {
		SQLiteDatabase database = getWritableDatabase();
		database.delete("tasks", "_id = " + task.id, null);
		database.close();
	}

	/**
	 * Reinserts the row with its old _id, so tasks that still carry that category id attach to it
	 * again. is_hidden falls back to 0.
	 */
	public void restoreCategory(Category category) {
		SQLiteDatabase database = getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put("_id", category.id);
		contentValues.put("title", category.title);
		// Slot it in just before the category now at its old position, then renumber.
		contentValues.put("position", category.position - 0.5);
		contentValues.put("color", category.color);
		database.insert("categories", null, contentValues);
		// For example, a category that had position 2 is stored as 1.5, sorts between the rows now
		// at 1 and 2, and is renumbered back to 2.
		reorderCategories(database);
		database.close();
	}

	/**
	 * Each task gets a new _id but keeps its stored position, so order within its category comes
	 * back.
	 */
	public void insertTasks(List<Task> tasks) {
		SQLiteDatabase database = getWritableDatabase();
		database.beginTransaction();
		try {
			for (Task task : tasks) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("title", task.text);
				contentValues.put("category", task.category.id);
				contentValues.put("position_in_category", task.position);
				contentValues.put("is_completed", task.completed);
				database.insert("tasks", null, contentValues);
			}
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
			database.close();
		}
	}
}
