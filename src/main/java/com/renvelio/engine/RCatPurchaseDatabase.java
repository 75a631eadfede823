/*
 * An SQLite helper over two tables: purchases, keyed by order id and carrying a processed flag,
 * and purchased_items, keyed by item id and carrying a running quantity. Recording a purchase
 * inserts its row and then runs the conversion at once. The conversion turns each unprocessed
 * PURCHASED row whose product RCatProductsInfo knows into item quantity, and consume takes
 * quantity back out. The public methods are synchronized on the instance, and the processed flag
 * makes each order count at most once.
 */
package com.renvelio.engine;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.renvelio.engine.RCatProductData.RCatProductInfo;

/**
 * Local record of purchases: every purchase the store reports (one row per order), and the owned
 * items with their quantities that the purchased products turn into.
 */
public class RCatPurchaseDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;
	private static final String PURCHASES_TABLE = "purchases";
	private static final String ITEMS_TABLE = "purchased_items";

	public RCatPurchaseDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// processed defaults to 0, so every new row starts out uncounted; state holds the
		// PurchaseState ordinal.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + PURCHASES_TABLE + " (_id TEXT PRIMARY KEY, productId TEXT, state INTEGER, "
				+ "purchaseTime INTEGER, developerPayload TEXT, processed INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + ITEMS_TABLE + " (_id TEXT PRIMARY KEY, quantity INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Records a purchase as the store reports it, and counts it toward its item at once when its
	 * product is in the catalog, as the owned items in memory do. An order reported again (a
	 * restore) is kept once.
	 */
	public synchronized void recordPurchase(String orderId, String productId, RCatIAPConsts.PurchaseState state,
			long purchaseTime, String developerPayload) {
		ContentValues values = new ContentValues();
		values.put("_id", orderId);
		values.put("productId", productId);
		// The state is stored as its ordinal, so the conversion's query compares against
		// PURCHASED.ordinal(), which is 0.
		values.put("state", state.ordinal());
		values.put("purchaseTime", purchaseTime);
		values.put("developerPayload", developerPayload);
		// CONFLICT_IGNORE keeps the first row for a repeated order id, so its processed flag is
		// not reset and the order is not counted twice.
		getWritableDatabase().insertWithOnConflict(PURCHASES_TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
		convertNotProcessedConsumableProductsToItems();
	}

	/**
	 * Adds each purchased order not yet counted to the owned items: a consumable product gives its
	 * count of its item, any other product one of itself. An order whose product is not in the
	 * catalog waits for a later call.
	 */
	public synchronized void convertNotProcessedConsumableProductsToItems() {
		SQLiteDatabase db = getWritableDatabase();
		// Only PURCHASED rows convert; canceled or refunded rows stay at processed = 0 and are
		// never counted.
		Cursor cursor = db.query(PURCHASES_TABLE, new String[] { "_id", "productId" }, "processed = 0 AND state = ?",
				new String[] { String.valueOf(RCatIAPConsts.PurchaseState.PURCHASED.ordinal()) }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				RCatProductInfo product = RCatProductsInfo.getProductInfoById(cursor.getString(1));
				// Skipped rows stay unprocessed and are retried by the next call, for example once
				// the product is in the catalog.
				if (product == null) {
					continue;
				}
				// Each order gets its own transaction, so the mark and the quantity change are
				// written together or not at all.
				db.beginTransaction();
				try {
					// Only the call that marks the order counts it: another helper may be converting it at once.
					SQLiteStatement mark = db.compileStatement("UPDATE " + PURCHASES_TABLE
							+ " SET processed = 1 WHERE _id = ? AND processed = 0");
					mark.bindString(1, cursor.getString(0));
					// executeUpdateDelete returns the number of rows changed; 0 means the order
					// was already marked.
					boolean marked = mark.executeUpdateDelete() == 1;
					mark.close();
					if (marked) {
						// The item row is created at 0 the first time, so the UPDATE that follows
						// always has a row to add to.
						db.execSQL("INSERT OR IGNORE INTO " + ITEMS_TABLE + " (_id, quantity) VALUES (?, 0)",
								new Object[] { product.getItemId() });
						// For example, an item at 3 and a product that gives 5 leave the item at
						// 8.
						db.execSQL("UPDATE " + ITEMS_TABLE + " SET quantity = quantity + ? WHERE _id = ?",
								new Object[] { product.getPurchasedQuantity(), product.getItemId() });
					}
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * @return all owned items: columns _id (item id) and quantity
	 */
	public synchronized Cursor queryAllPurchasedItems() {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().query(ITEMS_TABLE, new String[] { "_id", "quantity" }, null, null, null, null, null);
	}

	/**
	 * Lowers the owned quantity of an item; an item used up is removed.
	 * @return false, and nothing changes, when fewer than quantity are owned
	 */
	public synchronized boolean consume(String itemId, int quantity) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteStatement update = db.compileStatement("UPDATE " + ITEMS_TABLE
				+ " SET quantity = quantity - ? WHERE _id = ? AND quantity >= ?");
		update.bindLong(1, quantity);
		update.bindString(2, itemId);
		update.bindLong(3, quantity);
		boolean consumed = update.executeUpdateDelete() == 1;
		update.close();
		// Removes any row brought to 0 by this call or an earlier one, so an item that is used up
		// leaves no row behind.
		db.delete(ITEMS_TABLE, "quantity <= 0", null);
		return consumed;
	}
}
