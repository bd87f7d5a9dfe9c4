/*
 * Stores the tracker's records in SQLite: mobile and Wi-Fi networks, subscribers, plan configs,
 * apps and app versions, usage rows, installation events, key/value settings, reporter check-ins,
 * screen sessions, usage stats and SDK app rows. A lazily created singleton reaches the database
 * only through the public databaseHelper field, whose per-entity mappings turn objects into
 * ContentValues and back; appContext supplies the subscriber for check-ins, so both fields must be
 * set before use. Reads select columns aliased as table_column so joined rows can be decoded by
 * shared read helpers, close their cursor in finally, and mostly return an empty list or null on
 * error. Composite saves write the parent row first (network, then subscriber, then plan; app,
 * then version) and open their own transaction only when the caller has none, while flushPending,
 * reset and close let a caller span several saves in one transaction.
 */
package com.lorsatia.tbird.persistentStore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lorsatia.tbird.events.TrackerHost;
import com.lorsatia.tbird.events.store.DataStore;
import com.lorsatia.tbird.util.AppUtils;
import com.lorsatia.tbird.util.DateUtils;
import com.lorsatia.tbird.util.JoinClauses;
import com.lorsatia.tbird.util.StringFormatter;
import com.lorsatia.tbird.util.StringUtils;
import com.lorsatia.tbird.persistentStore.entity.App;
import com.lorsatia.tbird.persistentStore.entity.AppInstallationEvent;
import com.lorsatia.tbird.persistentStore.entity.AppVersion2;
import com.lorsatia.tbird.persistentStore.entity.CheckInReason;
import com.lorsatia.tbird.persistentStore.entity.CheckInStatus;
import com.lorsatia.tbird.persistentStore.entity.EventType;
import com.lorsatia.tbird.persistentStore.entity.MarketType;
import com.lorsatia.tbird.persistentStore.entity.MobileNetwork;
import com.lorsatia.tbird.persistentStore.entity.MobileSubscriber;
import com.lorsatia.tbird.persistentStore.entity.NetworkType;
import com.lorsatia.tbird.persistentStore.entity.PersistentContext;
import com.lorsatia.tbird.persistentStore.entity.PlanConfig;
import com.lorsatia.tbird.persistentStore.entity.PlanMode;
import com.lorsatia.tbird.persistentStore.entity.ReportInterval;
import com.lorsatia.tbird.persistentStore.entity.ReporterCheckIn;
import com.lorsatia.tbird.persistentStore.entity.ScreenSession;
import com.lorsatia.tbird.persistentStore.entity.SdkApp;
import com.lorsatia.tbird.persistentStore.entity.Usage;
import com.lorsatia.tbird.persistentStore.entity.UsageCategory;
import com.lorsatia.tbird.persistentStore.entity.UsageStat;
import com.lorsatia.tbird.persistentStore.entity.WifiNetwork;
import com.lorsatia.tbird.persistentStore.maintenance.DataTrimmer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * implementation of {@link DataStore} that stores everything in Sqlite.
 */
public final class SqliteStore implements DataStore {
	/**
	 * Singleton instance of this class.
	 */
	private static volatile SqliteStore instance = null;

	/**
	 * Hide constructor to prevent instantiation.
	 */
	private SqliteStore() {
		// Empty.
	}

	/**
	 * Gets the singleton instance of this class.
	 * @return Singleton instance.
	 */
	public static SqliteStore getInstance() {
		// Double-checked locking: the unlocked test skips synchronization once the instance
		// exists, and the second test inside the lock stops two threads that both saw null from
		// each creating one. The volatile field makes the constructed object visible to other
		// threads.
		if (instance == null) {
			synchronized (SqliteStore.class) {
				if (instance == null) {
					instance = new SqliteStore();
				}
			}
		}
		return instance;
	}

	/**
	 * Host that provides the current mobile subscriber for check-ins.
	 */
	public TrackerHost appContext;

	/**
	 * Back-end object which represents the SQLite database.
	 */
	public DatabaseHelper databaseHelper;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void saveRecord(final BasePager pager) {
		// Only registers the pager in the helper's listener collection; nothing is written to the
		// database here.
		this.databaseHelper.listeners.add(pager);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deleteRecords(final BasePager pager) {
		// Only unregisters the pager from the helper's listeners; no rows are deleted.
		this.databaseHelper.listeners.remove(pager);
	}

	/**
	 * Hands the helper to a background AsyncWorker task, but does nothing while DataTrimmer
	 * reports a trim in progress. The call returns at once either way, without waiting for the
	 * task.
	 */
	@Override
	public void clearAll() {
		final AsyncWorker w = AsyncWorker.getInstance();
		final DatabaseHelper dbHelper = this.databaseHelper;
		if (!DataTrimmer.isTrimming()) {
			// The inner Task is created from the worker instance and receives the helper as its
			// execute argument.
			w.new Task().execute(dbHelper);
		}
	}


	/**
	 * Bare app_version column names; appVersionQueryColumns prefixes them with the table name so
	 * readAppVersion can find them under names such as app_version_version_string.
	 */
	private String[] appVersionColumns = { "id", "app_id",
			"version_string", "localized_display_name", "locale",
			"market_type", "installer_package", "installer_localized_display_name" };

	// ==========================================================================
	// MobileNetwork
	// ==========================================================================

	private List<String> mobileNetworkColumns() {
		// The columns come from the plan-config mapping but are aliased with the mobile_network
		// prefix; readMobileNetwork decodes them with that same mapping, so the two must stay in
		// step.
		List<String> cols = new ArrayList<String>();
		JoinClauses.addAliasedColumns(cols, "mobile_network", this.databaseHelper.getPlanConfigMapping().getColumns());
		return cols;
	}

	private MobileNetwork readMobileNetwork(final Cursor c) {
		final MobileNetwork mobileNetwork = new MobileNetwork();
		// The true flag is passed wherever the columns were selected with table prefixes;
		// findPersistentContext, which selects plain columns, passes false.
		this.databaseHelper.getPlanConfigMapping().fromCursor(mobileNetwork, c, true);
		return mobileNetwork;
	}

	private ContentValues toMobileNetworkValues(final MobileNetwork mobileNetwork) {
		return this.databaseHelper.getPlanConfigMapping().toContentValues(mobileNetwork);
	}

	/**
	 * Inserts a new mobile_network row. SQLiteDatabase.insert returns -1 on failure, so any id
	 * above -1 counts as success and is copied into the object, where later saves use it as the
	 * foreign key.
	 */
	@Override
	public boolean removeLink(final MobileNetwork mobileNetwork) {
		final long id = this.databaseHelper.getWritableDatabase().insert("mobile_network", null, this.toMobileNetworkValues(mobileNetwork));
		if (id > -1) {
			mobileNetwork.id = (int) id;
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Writes the object's values over the row with its id; the result is true whenever update
	 * reports a changed-row count of zero or more.
	 */
	@Override
	public final boolean containsLink(final MobileNetwork mobileNetwork) {
		return this.databaseHelper.getWritableDatabase()
				.update("mobile_network", this.toMobileNetworkValues(mobileNetwork),
					"id = ?",
					new String[] { String.valueOf(mobileNetwork.id) }) >= 0;
	}

	/**
	 * @param fromTs usage start time (inclusive)
	 * @param toTs usage end time (exclusive)
	 * @return List of mobile networks which have usage in the interval.
	 */
	private List<MobileNetwork> getMobileNetworksUsedBetween(final long fromTs, final long toTs) {
		Cursor c = null;
		final List<MobileNetwork> ans = new ArrayList<MobileNetwork>();

		try {
			// The bounds are concatenated into the SQL as numeric literals. Example: fromTs 1000
			// and toTs 2000 select networks referenced by usage rows with 1000 <= timestamp <
			// 2000; a row at exactly 2000 is left out.
			final String subQuery = "SELECT DISTINCT mobile_network_id FROM usage WHERE timestamp >= " + fromTs + " AND timestamp < " + toTs;

			final String inSearchClause = "id IN (" + subQuery + ")";

			final List<String> cols = this.mobileNetworkColumns();
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			// Selection arguments are null because the clause already carries literal values.
			c = db.query("mobile_network", colArray, inSearchClause, null, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final MobileNetwork mobileNetwork = this.readMobileNetwork(c);
					ans.add(mobileNetwork);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// Whatever rows were read before an exception are returned, so the list may be partial or
		// empty; the cursor is closed in finally either way.
		return ans;
	}

	@Override
	public MobileNetwork findByKeys(final String mcc, final String mnc) {
		Cursor c = null;
		MobileNetwork mobileNetwork = null;

		try {
			final List<String> cols = this.mobileNetworkColumns();
			final String searchClause = "mobile_network.mcc = ?" +
					" AND " + "mobile_network.mnc = ?";

			final String[] searchArgs = new String[] { mcc, mnc };
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query("mobile_network", colArray, searchClause, searchArgs, null, null, null, "1");

			// Populate results
			if (c.moveToFirst()) {
				mobileNetwork = this.readMobileNetwork(c);
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return mobileNetwork;
	}


	// ==========================================================================
	// MobileSubscriber
	// ==========================================================================

	private static String mobileSubscriberTable() {
		// A left outer join keeps subscribers that have no network; for them every mobile_network
		// column comes back null.
		return "mobile_subscriber " +
				JoinClauses.leftOuterJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
	}

	private List<String> mobileSubscriberColumns() {
		// Subscriber columns come first and network columns second, both prefixed, so one cursor
		// row carries both objects for readMobileSubscriber.
		final List<String> cols = new ArrayList<String>();
		JoinClauses.addAliasedColumns(cols, "mobile_subscriber", this.databaseHelper.getMobileSubscriberMapping().getColumns());
		JoinClauses.addAliasedColumns(cols, "mobile_network", this.databaseHelper.getPlanConfigMapping().getColumns());
		return cols;
	}

	private MobileSubscriber readMobileSubscriber(final Cursor c) {
		// Fills the subscriber from its prefixed columns, then attaches the network from the same
		// row when one is linked.
		final MobileSubscriber mobileSubscriber = new MobileSubscriber();
		this.databaseHelper.getMobileSubscriberMapping().fromCursor(mobileSubscriber, c, true);

		final int mobileNetworkIdColIndex = c.getColumnIndex("mobile_subscriber_mobile_network_id");
		final int mobileNetworkId = c.getInt(mobileNetworkIdColIndex);

		// A null network id reads as 0 here, so a subscriber without a network keeps mobileNetwork
		// null; only a positive id reads the joined network columns.
		if (mobileNetworkId > 0) {
			mobileSubscriber.mobileNetwork = this.readMobileNetwork(c);
		}
		return mobileSubscriber;
	}

	private ContentValues toMobileSubscriberValues(final MobileSubscriber mobileSubscriber) {
		// The foreign key is added only when a network is attached; otherwise the column is absent
		// from the values, so an insert takes the column default and an update leaves the stored
		// link unchanged.
		final ContentValues values = this.databaseHelper.getMobileSubscriberMapping().toContentValues(mobileSubscriber);
		if (mobileSubscriber.mobileNetwork != null) {
			values.put("mobile_network_id", mobileSubscriber.mobileNetwork.id);
		}
		return values;
	}

	/**
	 * Inserts the subscriber as a new row after saving its network: a network with id 0 is
	 * inserted through removeLink, any other id is rewritten through containsLink. The subscriber
	 * insert is skipped if the network save failed, and the result reports whether every step
	 * succeeded.
	 */
	@Override
	public boolean updateProfile(final MobileSubscriber mobileSubscriber, final boolean fetchRelated) {

		// Is this call in a transaction?
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		// When the caller already holds a transaction this method neither begins nor ends one, so
		// the caller's commit or rollback covers these writes too.
		final boolean notInTrans = !db.inTransaction();

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			db.beginTransaction();
		}

		boolean result = true;
		if (mobileSubscriber.mobileNetwork != null) {
			// An id of 0 marks a network that has not yet been stored.
			if (mobileSubscriber.mobileNetwork.id == 0) {
				// The network does not exist in db
				result = this.removeLink(mobileSubscriber.mobileNetwork);
			} else {
				result = this.containsLink(mobileSubscriber.mobileNetwork);
			}
		}

		if (result) {
			// Save subscriber
			final long id = this.databaseHelper.getWritableDatabase().insert("mobile_subscriber", null, this.toMobileSubscriberValues(mobileSubscriber));
			if (id > -1) {
				mobileSubscriber.id = (int) id;
				result = true;
				// With fetchRelated, getOptionsFor loads the subscriber's plans and inserts any
				// missing defaults inside the same transaction; its returned list is discarded,
				// the call is made for those writes.
				if (fetchRelated) {
					this.getOptionsFor(mobileSubscriber);
				}
			} else {
				result = false;
			}
		}

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			if (result) {
				db.setTransactionSuccessful();
			}
			// endTransaction without setTransactionSuccessful rolls back, so a failed subscriber
			// insert also discards a network inserted just before it.
			db.endTransaction();
		}

		return result;
	}


	/**
	 * Same flow as updateProfile, but the subscriber row is updated by its id instead of inserted,
	 * and its plan configs are not fetched or created.
	 */
	@Override
	public boolean removeProfile(final MobileSubscriber mobileSubscriber) {

		// Is this call in a transaction?
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		final boolean notInTrans = !db.inTransaction();

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			db.beginTransaction();
		}

		boolean result = true;
		if (mobileSubscriber.mobileNetwork != null) {
			if (mobileSubscriber.mobileNetwork.id == 0) {
				// The network does not exist in db
				result = this.removeLink(mobileSubscriber.mobileNetwork);
			} else {
				result = this.containsLink(mobileSubscriber.mobileNetwork);
			}
		}

		if (result) {
			// Save subscriber
			final long id = this.databaseHelper.getWritableDatabase().update("mobile_subscriber", this.toMobileSubscriberValues(mobileSubscriber), "id = ?",
				new String[] { String.valueOf(mobileSubscriber.id) });
			// Success means update returned a count above -1, so a call that matched no row still
			// reports true.
			if (id > -1) {
				result = true;
			} else {
				result = false;
			}
		}

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			if (result) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}

		return result;
	}

	@Override
	public List<MobileSubscriber> getProfiles() {
		Cursor c = null;
		final List<MobileSubscriber> ans = new ArrayList<MobileSubscriber>();

		try {
			final List<String> cols = this.mobileSubscriberColumns();
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query(SqliteStore.mobileSubscriberTable(), colArray, null, null, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final MobileSubscriber mobileSubscriber = this.readMobileSubscriber(c);
					ans.add(mobileSubscriber);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	@Override
	public MobileSubscriber findProfile(final String hashedImsi) {
		Cursor c = null;
		MobileSubscriber ans = null;

		try {
			final List<String> cols = this.mobileSubscriberColumns();
			final String searchClause = "mobile_subscriber.hashed_imsi = ?";
			final String[] searchArgs = new String[] { hashedImsi };
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query(SqliteStore.mobileSubscriberTable(), colArray, searchClause, searchArgs, null, null, null, "1");

			// Populate results
			if (c.moveToFirst()) {
				ans = this.readMobileSubscriber(c);
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	// ==========================================================================
	// PlanConfig
	// ==========================================================================
	private static String planConfigTable() {
		// Two chained left joins, plan to subscriber and subscriber to network, so readPlanConfig
		// can rebuild all three levels from one row and plans without a subscriber are still
		// returned.
		return "plan_config " +
				JoinClauses.leftJoin("plan_config", "mobile_subscriber_id", "mobile_subscriber", "id") + " " +
				JoinClauses.leftJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
	}


	private List<String> planConfigColumns() {
		// Plan columns come from the usage mapping, subscriber columns from the subscriber mapping
		// and network columns from the plan-config mapping; readPlanConfig and
		// readMobileSubscriber decode with the same mappings, so changing one side alone breaks
		// the aliases.
		final List<String> cols = new ArrayList<String>();
		JoinClauses.addAliasedColumns(cols, "plan_config", this.databaseHelper.getUsageMapping().getColumns());
		JoinClauses.addAliasedColumns(cols, "mobile_subscriber", this.databaseHelper.getMobileSubscriberMapping().getColumns());
		JoinClauses.addAliasedColumns(cols, "mobile_network", this.databaseHelper.getPlanConfigMapping().getColumns());
		return cols;
	}

	private PlanConfig readPlanConfig(final Cursor c) {
		// Fills the plan from its prefixed columns, then its subscriber and the two enum fields.
		final PlanConfig option = new PlanConfig();
		this.databaseHelper.getUsageMapping().fromCursor(option, c, true);

		final int mobileSubscriberIdColIndex = c.getColumnIndex("plan_config_mobile_subscriber_id");
		final int mobileSubscriberId = c.getInt(mobileSubscriberIdColIndex);
		// The subscriber, and through it its network, is attached only when the plan's foreign key
		// is positive.
		if (mobileSubscriberId > 0) {
			option.mobileSubscriber = this.readMobileSubscriber(c);
		}

		// plan_mode_type and usage_category are stored as enum names, so valueOf needs an exact
		// match; a null or unknown name throws, which makes findPlanConfig return null and makes
		// the list readers stop at that row.
		option.planMode = PlanMode.valueOf(c.getString(c.getColumnIndex("plan_config_plan_mode_type")));
		option.usageCategory = UsageCategory.valueOf(c.getString(c.getColumnIndex("plan_config_usage_category")));
		return option;
	}

	/**
	 * Appends a new, unsaved Data plan for the subscriber to newOptions unless existing already
	 * holds a plan with the same planMode and roaming pair. Example: with existing holding
	 * (Mobile, false), a call for (Wifi, true) adds a plan while a call for (Mobile, false)
	 * returns at once.
	 */
	private static void addDefaultPlan(final List<PlanConfig> existing, final List<PlanConfig> newOptions,
			final MobileSubscriber subscriber, final PlanMode planMode, final boolean roaming) {
		for (final PlanConfig option : existing) {
			if (option.planMode == planMode && option.roaming == roaming) {
				// We found we already have this option
				return;
			}
		}

		// Not found
		final PlanConfig option = new PlanConfig();
		option.planMode = planMode;
		option.mobileSubscriber = subscriber;
		option.usageCategory = UsageCategory.Data;
		option.roaming = roaming;
		newOptions.add(option);
	}

	/**
	 * @param id - id of plan option to return
	 * @return complete plan option
	 */
	private PlanConfig findPlanConfig(final int id) {
		// Loads one plan with its subscriber and network by id; returns null when no row matches
		// and also when the query or decoding throws.
		Cursor c = null;
		final PlanConfig ans;

		try {
			final List<String> cols = this.planConfigColumns();
			final String searchClause = "plan_config.id = ?";
			final String[] searchArgs = new String[] { String.valueOf(id) };
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query(SqliteStore.planConfigTable(), colArray, searchClause, searchArgs, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				ans = this.readPlanConfig(c);
			} else {
				ans = null;
			}
		} catch (final Exception ex) {
			// Returning from the catch block still runs finally, so the cursor is closed on this
			// path too.
			return null;
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	@Override
	public List<PlanConfig> getOptions() {
		Cursor c = null;
		final List<PlanConfig> ans = new ArrayList<PlanConfig>();

		try {
			final List<String> cols = this.planConfigColumns();
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query(SqliteStore.planConfigTable(), colArray, null, null, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final PlanConfig option = this.readPlanConfig(c);
					ans.add(option);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	/**
	 * Reads the subscriber's stored plans, then creates and inserts whichever of four defaults is
	 * missing: Mobile not roaming, Roaming roaming, Wifi not roaming and Wifi roaming. Stored and
	 * new plans are returned together. Example: a subscriber with only a stored (Mobile, false)
	 * plan gets three new rows and a result of four plans.
	 */
	@Override
	public List<PlanConfig> getOptionsFor(final MobileSubscriber mobileSubscriber) {
		final List<PlanConfig> ans = new ArrayList<PlanConfig>();

		// Is this call in a transaction?
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		// Everything below, reads and the default-plan inserts, runs inside this one transaction
		// when the caller has none.
		final boolean notInTrans = !db.inTransaction();

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			db.beginTransaction();
		}

		Cursor c = null;
		try {
			final List<String> cols = this.planConfigColumns();
			final String searchPlanModeTypeClause = "plan_config.mobile_subscriber_id = ?";
			final String[] searchPlanModeTypeArgs = new String[] { String.valueOf(mobileSubscriber.id) };
			final String[] colArray = cols.toArray(new String[cols.size()]);
			// mobileSubscriber.id must already be set; a subscriber with id 0 matches no stored
			// plans, so all four defaults are created.
			c = this.databaseHelper.getReadableDatabase().query(SqliteStore.planConfigTable(), colArray, searchPlanModeTypeClause, searchPlanModeTypeArgs, null, null, null);

			if (c.moveToFirst()) {
				do {
					final PlanConfig option = this.readPlanConfig(c);
					ans.add(option);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// Add missing entry for default plans
		final List<PlanConfig> newPlans = new ArrayList<PlanConfig>();
		// Each check looks only at the stored plans in ans, so every missing pair is added once.
		addDefaultPlan(ans, newPlans, mobileSubscriber, PlanMode.Mobile, false);
		addDefaultPlan(ans, newPlans, mobileSubscriber, PlanMode.Roaming, true);
		addDefaultPlan(ans, newPlans, mobileSubscriber, PlanMode.Wifi, false);
		addDefaultPlan(ans, newPlans, mobileSubscriber, PlanMode.Wifi, true);

		// Add them back to db
		if (newPlans.size() > 0) {
			for (final PlanConfig option : newPlans) {

				// Is this call in a transaction?
				final SQLiteDatabase dbWrite = this.databaseHelper.getWritableDatabase();
				// While the outer transaction is open this is false, so the inner block neither
				// begins nor commits and the outer block decides.
				final boolean notInTransWrite = !dbWrite.inTransaction();

				// We will use transaction in commit if the caller did not
				if (notInTransWrite) {
					dbWrite.beginTransaction();
				}

				// Update user first
				boolean result = true;
				// The subscriber is saved before the plan so its id exists for the foreign key. An
				// id of 0 inserts it through updateProfile with fetchRelated false, since true
				// would call back into this method; any other id rewrites it through
				// removeProfile.
				if (option.mobileSubscriber != null) {
					if (option.mobileSubscriber.id == 0) {
						// The user does not exist in db
						result = this.updateProfile(option.mobileSubscriber, false);
					} else {
						result = this.removeProfile(option.mobileSubscriber);
					}
				}

				if (result) {
					// Plan values use the usage mapping, matching the columns planConfigColumns
					// reads back, and the enum fields go in as names so readPlanConfig's valueOf
					// can decode them.
					final ContentValues values = this.databaseHelper.getUsageMapping().toContentValues(option);
					values.put("mobile_subscriber_id", option.mobileSubscriber.id);
					values.put("plan_mode_type", option.planMode.name());
					values.put("usage_category", option.usageCategory.name());
					final long id = this.databaseHelper.getWritableDatabase().insert("plan_config", null, values);
					if (id > -1) {
						option.id = (int) id;
						// Only a standalone inner transaction commits here. A failed insert leaves
						// option.id unchanged, and the plan still goes into the returned list.
						if (notInTransWrite) {
							dbWrite.setTransactionSuccessful();
						}
					}
				}

				// We will use transaction in commit if the caller did not
				if (notInTransWrite) {
					dbWrite.endTransaction();
				}
			}
		}
		// New plans are appended after the stored ones, in the order Mobile, Roaming, Wifi not
		// roaming, Wifi roaming.
		ans.addAll(newPlans);

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			// The outer transaction is marked successful unconditionally, so every insert that did
			// succeed is committed.
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		return ans;
	}

	// ==========================================================================
	// App
	// ==========================================================================

	private String[] appColumns = new String[] { "id", "display_name",
			"package_name", "uid" };

	/**
	 * Reads an app from the fixed aliases app_id, app_package_name, app_display_name and app_uid,
	 * leaving fields at their defaults where a column is null; any query feeding it must use those
	 * exact aliases, as getAllSettings does by hand.
	 */
	private static App readApp(final Cursor c) {
		final int idColIndex = c.getColumnIndex("app_id");
		final int packageNameColIndex = c.getColumnIndex("app_package_name");
		final int displayNameColIndex = c.getColumnIndex("app_display_name");
		final int uidColIndex = c.getColumnIndex("app_uid");

		final App app = new App();
		if (!c.isNull(idColIndex)) {
			app.id = c.getInt(idColIndex);
		}

		if (!c.isNull(packageNameColIndex)) {
			app.packageName = c.getString(packageNameColIndex);
		}

		if (!c.isNull(displayNameColIndex)) {
			app.displayName = c.getString(displayNameColIndex);
		}

		if (!c.isNull(uidColIndex)) {
			app.uid = c.getInt(uidColIndex);
		}

		return app;
	}

	private ContentValues toAppValues(final App app) {
		// The app mapping produces all values; unlike the other to-values helpers nothing is added
		// by hand.
		final ContentValues values = this.databaseHelper.getAppMapping().toContentValues(app);
		return values;
	}

	/**
	 * Writes the app's values over the row with its id; true whenever update reports zero or more
	 * changed rows.
	 */
	@Override
	public boolean removeAccount(final App app) {
		return this.databaseHelper.getWritableDatabase()
				.update("app", this.toAppValues(app),
					"id = ?",
					new String[] { String.valueOf(app.id) }) >= 0;
	}

	@Override
	public List<App> getAllAccounts() {
		Cursor c = null;
		final List<App> ans = new ArrayList<App>();

		try {
			final List<String> cols = new ArrayList<String>();
			// appColumns gets the app prefix here, which produces the names readApp looks up.
			JoinClauses.addAliasedColumns(cols, "app", this.appColumns);
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query("app", colArray, null, null, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final App app = readApp(c);
					ans.add(app);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	/**
	 * Lists apps that have at least one version whose market_type ordinal is from 1 to 4
	 * inclusive, one row per app through GROUP BY av.app_id, ordered by package name.
	 */
	@Override
	public List<App> getAllSettings() {
		Cursor c = null;
		final List<App> ans = new ArrayList<App>();
		try {
			// The aliases are written by hand to match readApp; app_is_launcher is selected but
			// readApp does not read it.
			final String packageCol = "a.package_name AS app_package_name,";
			final String uidCol = "a.uid AS app_uid, ";
			final String displayNameCol = "a.display_name AS app_display_name, ";
			final String isLauncherCol = "a.is_launcher AS app_is_launcher, ";
			final String idCol = "a.id AS app_id ";

			// Listing app_version and app in FROM with an equality in WHERE acts as an inner join,
			// so apps with no version never appear.
			final String query = "SELECT " + packageCol + uidCol + displayNameCol + isLauncherCol
					+ idCol + "FROM app_version av, app a "
					+ "WHERE a.id = av.app_id AND av.market_type > 0 AND av.market_type < 5 "
					+ "GROUP BY av.app_id "
					+ "ORDER BY a.package_name;";
			c = this.databaseHelper.getReadableDatabase().rawQuery(query, null);

			if (c.moveToFirst()) {
				do {
					final App app = readApp(c);
					ans.add(app);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	// ==========================================================================
	// AppVersion2
	// ==========================================================================

	private static String appVersionTable() {
		// An inner join, so any query built on this table drops versions whose app row is missing.
		return "app_version " +
				JoinClauses.innerJoin("app_version", "app_id", "app", "id");
	}

	private List<String> appVersionQueryColumns() {
		// Version columns come first, then app columns, both prefixed, so readAppVersion can fill
		// the version and its app from one row.
		final List<String> cols = new ArrayList<String>();
		JoinClauses.addAliasedColumns(cols, "app_version", this.appVersionColumns);
		JoinClauses.addAliasedColumns(cols, "app", this.appColumns);
		return cols;
	}

	/**
	 * Rebuilds a version from app_version_* aliases and its app from app_* aliases. market_type
	 * holds an ordinal indexing MarketType.values(); an out-of-range value throws
	 * ArrayIndexOutOfBoundsException, which the calling query methods catch.
	 */
	private static AppVersion2 readAppVersion(final Cursor c) {
		final int idColIndex = c.getColumnIndex("app_id");
		final int appVersionIdColIndex = c.getColumnIndex("app_version_id");
		final int versionStringColIndex = c.getColumnIndex("app_version_version_string");
		final int displayNameColIndex = c.getColumnIndex("app_version_localized_display_name");
		final int localeColIndex = c.getColumnIndex("app_version_locale");
		final int marketColIndex = c.getColumnIndex("app_version_market_type");
		final int installerPackageColIndex = c.getColumnIndex("app_version_installer_package");
		final int installerDisplayNameColIndex = c.getColumnIndex("app_version_installer_localized_display_name");

		final AppVersion2 a = new AppVersion2();
		if (!c.isNull(appVersionIdColIndex)) {
			a.id = c.getInt(appVersionIdColIndex);
		}

		if (!c.isNull(versionStringColIndex)) {
			a.setVersionString(c.getString(versionStringColIndex));
		}

		if (!c.isNull(displayNameColIndex)) {
			a.setLocalizedDisplayName(c.getString(displayNameColIndex));
		}

		if (!c.isNull(localeColIndex)) {
			a.setLocale(c.getString(localeColIndex));
		}

		if (!c.isNull(marketColIndex)) {
			a.onResult(MarketType.values()[c.getInt(marketColIndex)]);
		}

		if (!c.isNull(installerPackageColIndex)) {
			a.onPackage(c.getString(installerPackageColIndex));
		}

		if (!c.isNull(installerDisplayNameColIndex)) {
			a.onInstaller(c.getString(installerDisplayNameColIndex));
		}

		// The app is attached only when app_id is present and positive, so a row from a query
		// without app columns gives a version with no app.
		if (!c.isNull(idColIndex) && c.getInt(idColIndex) > 0) {
			a.setApp(readApp(c));
		}
		return a;
	}

	private ContentValues toAppVersionValues(final AppVersion2 app) {
		// app and marketType must be non-null; the app id must already be set, which removeItem
		// ensures by saving the app first. The market type is stored as its ordinal to match
		// readAppVersion.
		final ContentValues values = this.databaseHelper.getAppVersionMapping().toContentValues(app);
		values.put("app_id", app.app.id);
		values.put("market_type", app.marketType.ordinal());
		return values;
	}

	/**
	 * Inserts the version as a new row after saving its app: an app with id 0 is inserted, any
	 * other is rewritten through removeAccount. The version insert is skipped if the app save
	 * failed, and in a transaction this method opened, that failure rolls back everything.
	 */
	@Override
	public boolean removeItem(final AppVersion2 appVersion) {

		// Is this call in a transaction?
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		final boolean notInTrans = !db.inTransaction();

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			db.beginTransaction();
		}

		boolean result = true;

		// Save related app
		if (appVersion.app != null) {
			if (appVersion.app.id == 0) {
				// The app does not exist in db
				final App app = appVersion.app;
				// The generated id is stored on the app so toAppVersionValues can write it as
				// app_id.
				final long id = this.databaseHelper.getWritableDatabase().insert("app", null, this.toAppValues(app));
				if (id > -1) {
					app.id = (int) id;
				} else {
					result = false;
				}
			} else {
				// The app exists in db
				result = this.removeAccount(appVersion.app);
			}
		}

		// Save itself
		if (result) {
			final long id = this.databaseHelper.getWritableDatabase().insert("app_version", null, this.toAppVersionValues(appVersion));
			if (id > -1) {
				appVersion.id = (int) id;
				result = true;
			} else {
				result = false;
			}
		}

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			if (result) {
				db.setTransactionSuccessful();
			}
			db.endTransaction();
		}
		return result;
	}

	@Override
	public void flushPending() {
		// Begins a transaction on the writable database and leaves it open; save methods called
		// afterwards see inTransaction() as true and join it instead of committing on their own.
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.beginTransaction();
	}

	@Override
	public void close() {
		// Ends the transaction begun by flushPending; unless reset was called since then, every
		// write made in it is rolled back.
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.endTransaction();
	}

	@Override
	public void reset() {
		// Marks the open transaction successful so the following close commits it; no further
		// writes may be made in the transaction after this call.
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		db.setTransactionSuccessful();
	}


	/**
	 * @param appVersionId of appVersion to return
	 * @return complete app version
	 */
	private AppVersion2 findAppVersion(final int appVersionId) {
		// Loads one version with its app by id through the inner join; ids of 0 or below skip the
		// query and return null.
		Cursor c = null;
		AppVersion2 ans = null;

		if (appVersionId > 0) {
			try {
				final List<String> cols = this.appVersionQueryColumns();
				final String searchClause = "app_version.id = ?";
				final String[] searchArgs = new String[] { String.valueOf(appVersionId) };
				final String[] colArray = cols.toArray(new String[cols.size()]);
				final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
				c = db.query(SqliteStore.appVersionTable(), colArray, searchClause, searchArgs, null, null, null, "1");

				// Populate results
				if (c.moveToFirst()) {
					ans = readAppVersion(c);
				}
			} catch (final Exception ex) {
				// No logging.
			} finally {
				if (c != null) {
					c.close();
				}
			}
		}
		return ans;
	}


	@Override
	public List<AppVersion2> getItems() {
		Cursor c = null;
		final List<AppVersion2> ans = new ArrayList<AppVersion2>();

		try {
			final List<String> cols = this.appVersionQueryColumns();
			// MIN(app_version.id) is added unaliased and is not read back. With a single MIN
			// aggregate, SQLite takes the other, non-grouped columns from the row holding that
			// minimum, so each group reports its lowest-id row.
			cols.add("MIN(app_version.id)");
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

			final String[] groupByCols = new String[] { "version_string",
					"app_id", "locale",
					"market_type", "installer_package" };

			// Versions that agree on version string, app, locale, market type and installer
			// package collapse into one entry. Example: rows 7 and 9 equal in those five columns
			// yield a single version with id 7.
			final String groupBy = JoinClauses.aliasColumns("app_version", groupByCols);

			c = db.query(SqliteStore.appVersionTable(), colArray, null, null, groupBy, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final AppVersion2 a = readAppVersion(c);
					ans.add(a);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	/**
	 * Gets all application versions with
	 * usage data within a specified period of time, plus all versions that
	 * have installation events. This method does not
	 * de-duplicate the list of versions.
	 *
	 * @param fromTs
	 *            - usage start time (inclusive)
	 * @param toTS
	 *            - usage end time (exclusive)
	 * @return - all app versions with usage data in the time period.
	 */
	@Override
	public List<AppVersion2> getItemsInRange(final long fromTs, final long toTS) {
		Cursor c = null;
		List<AppVersion2> ans = new ArrayList<AppVersion2>();

		try {
			final String subSearch = "SELECT DISTINCT app_version_id FROM usage" +
					" WHERE timestamp >= " + fromTs +
					" AND timestamp < " + toTS;
			// A version qualifies through a usage row inside the range or through any installation
			// event at all, regardless of that event's time.
			final String searchClause = "app_version.id" +
					" IN (" + subSearch + ") OR " +
					"app_version.id" +
					" IN (SELECT DISTINCT app_version_id FROM app_installation_event)";

			final List<String> cols = this.appVersionQueryColumns();
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query(SqliteStore.appVersionTable(), colArray, searchClause, null, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final AppVersion2 a = readAppVersion(c);
					ans.add(a);
				} while (c.moveToNext());
			}

		} catch (final Exception ex) {
			// On failure the list is replaced with an empty one, discarding rows already read.
			ans = new ArrayList<AppVersion2>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	/**
	 * For each app, takes the version string of its most recent installation event before now,
	 * picks that app's lowest-id version row with that string, and loads it fully. Apps with no
	 * such event are left out because the subquery yields null and the equality fails.
	 */
	@Override
	public List<AppVersion2> getAllGroups() {
		Cursor c = null;
		final List<AppVersion2> ans = new ArrayList<AppVersion2>();
		final long curTs = System.currentTimeMillis();

		try {
			final String appIdCol = "av.app_id AS app_version_app_id, ";

			//MIN(id)
			final String idCol = "MIN(av.id) AS app_version_id ";

			// Group by the first selected column (app id)
			final String groupBy = "1";

			final String cols = appIdCol + idCol;
			final String query = "SELECT " + cols
					+ "FROM app_version av "
					+ "WHERE av.version_string"
					+ " = (SELECT av2.version_string"
					+ " FROM app_version av2, "
					+ "app_installation_event e WHERE "
					+ "av2.app_id = "
					+ "av.app_id AND "
					+ "e.app_version_id = "
					+ "av2.id AND "
					+ "e.timestamp"
					+ " < " + String.valueOf(curTs)
					+ " ORDER BY timestamp DESC"
					+ " LIMIT 1)"
					+ " GROUP BY " + groupBy;

			c = this.databaseHelper.getReadableDatabase().rawQuery(query, null);
			if (c.moveToFirst()) {
				final int versionIdColIndex = c.getColumnIndex("app_version_id");
				do {
					// Each row costs one more findAppVersion query, and its result is added even
					// when that lookup returned null.
					final AppVersion2 a = findAppVersion(c.getInt(versionIdColIndex));
					ans.add(a);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}



	@Override
	public AppVersion2 findByName(final String packageName) {
		Cursor c = null;
		AppVersion2 ans = null;
		try {
			final String packageNameCol = "av.id AS app_version_id";
			final String query = "SELECT " + packageNameCol + " "
					+ "FROM app_version AS av "
					+ "JOIN app ON av.app_id = app.id "
					+ "WHERE app.package_name = ? AND " + "locale = ?";
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.rawQuery(query, new String[] { packageName, Locale.getDefault().toString() });

			if (c.moveToLast()) {
				ans = findAppVersion(c.getInt(c.getColumnIndex("app_version_id")));
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	// ==========================================================================
	// WifiNetwork
	// ==========================================================================

	private List<String> wifiNetworkColumns() {
		// Wi-Fi columns come from the Wi-Fi network mapping with the wifi_network prefix, which
		// readWifiNetwork decodes with the same mapping.
		final List<String> cols = new ArrayList<String>();
		JoinClauses.addAliasedColumns(cols, "wifi_network", this.databaseHelper.getWifiNetworkMapping().getColumns());
		return cols;
	}

	private WifiNetwork readWifiNetwork(final Cursor c) {
		final WifiNetwork wifiNetwork = new WifiNetwork();
		this.databaseHelper.getWifiNetworkMapping().fromCursor(wifiNetwork, c, true);
		return wifiNetwork;
	}

	private ContentValues toWifiNetworkValues(final WifiNetwork wifiNetwork) {
		return this.databaseHelper.getWifiNetworkMapping().toContentValues(wifiNetwork);
	}

	/**
	 * Inserts a wifi_network row; an id above -1 is stored in wifiNetworkId for later updates and
	 * usage foreign keys.
	 */
	@Override
	public boolean removeUsage(final WifiNetwork wifiNetwork) {
		final long id = this.databaseHelper.getWritableDatabase().insert("wifi_network", null, this.toWifiNetworkValues(wifiNetwork));
		if (id > -1) {
			wifiNetwork.wifiNetworkId = (int) id;
			return true;
		} else {
			return false;

		}
	}


	/**
	 * Writes the object's values over the row with wifiNetworkId; true whenever update reports
	 * zero or more changed rows.
	 */
	@Override
	public boolean containsUsage(final WifiNetwork wifiNetwork) {
		return this.databaseHelper.getWritableDatabase()
				.update("wifi_network", this.toWifiNetworkValues(wifiNetwork),
					"id = ?",
					new String[] { String.valueOf(wifiNetwork.wifiNetworkId) }) >= 0;
	}


	@Override
	public WifiNetwork findUsageByName(final String ssid) {
		Cursor c = null;
		WifiNetwork wifiNetwork = null;
		try {
			final List<String> cols = this.wifiNetworkColumns();
			c = this.databaseHelper.getReadableDatabase().query("wifi_network", cols.toArray(new String[cols.size()]),
				"ssid = ?",
				new String[] { ssid }, null, null, "is_public DESC",
				String.valueOf(1));

			// Populate results
			if (c.moveToFirst()) {
				wifiNetwork = this.readWifiNetwork(c);
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return wifiNetwork;
	}


	/**
	 * Finds a network by BSSID and SSID. With a null or empty SSID it takes the newest row for
	 * that BSSID that has a name, or else a row with an empty SSID; otherwise it needs an exact
	 * BSSID and SSID match. Returns null when nothing matches or on error.
	 */
	@Override
	public WifiNetwork findUsage(final String bssid, final String ssid) {
		Cursor c = null;
		WifiNetwork wifiNetwork = null;

		final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
		// Whether this method wraps its reads in its own transaction depends on whether the
		// database already has one open.
		final boolean notInTrans = !db.inTransaction();

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			db.beginTransaction();
		}

		try {
			final List<String> cols = this.wifiNetworkColumns();
			if (TextUtils.isEmpty(ssid)) {
				// Without an SSID, prefer the newest named network with this BSSID, then a hidden one
				String queryString = "SELECT id FROM (SELECT id FROM (SELECT id FROM wifi_network WHERE bssid = ? AND ssid <> '' ORDER by id DESC) UNION ALL SELECT id FROM wifi_network WHERE bssid = ? AND ssid = '')";
				c = db.rawQuery(queryString, new String[] { bssid, bssid });
				int id = 0;
				if (c.moveToFirst()) {
					id = c.getInt(c.getColumnIndex("id"));
				}
				if (c != null) {
					// The first cursor is closed here because c is reassigned below, and finally
					// closes only the last cursor.
					c.close();
				}

				// id stays 0 when no row matched, and then no second query runs and null is
				// returned.
				if (id > 0) {
					final String searchId = "id = ?";
					final String[] searchArgsId = new String[] { String.valueOf(id) };
					c = db.query("wifi_network", cols.toArray(new String[cols.size()]),
						searchId, searchArgsId,
						null, null, null,
						String.valueOf(1));

					if (c.moveToFirst()) {
						wifiNetwork = this.readWifiNetwork(c);
					}
				}
			} else {
				//We find BSSID, SSID query
				final String searchBSSID = "bssid = ?" +
					" AND " + "ssid = ?";
				final String[] searchArgs = new String[] { bssid, ssid };
				c = db.query("wifi_network", cols.toArray(new String[cols.size()]),
					searchBSSID, searchArgs, null, null, null,
					String.valueOf(1));
				if (c.moveToFirst()) {
					wifiNetwork = this.readWifiNetwork(c);

					// We will use transaction in commit if the caller did not
					if (notInTrans) {
						db.setTransactionSuccessful();
					}
				}
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}

		// We will use transaction in commit if the caller did not
		if (notInTrans) {
			db.endTransaction();
		}

		return wifiNetwork;
	}


	@Override
	public List<WifiNetwork> getUsagesBetween(final long fromTs, final long toTs) {
		Cursor c = null;
		final List<WifiNetwork> items = new ArrayList<WifiNetwork>();

		try {
			final String subSearch = "SELECT DISTINCT wifi_network_id FROM usage" +
					" WHERE timestamp >= " + fromTs +
					" AND timestamp < " + toTs;
			// The subquery yields network ids from matching usage rows; the bounds are
			// concatenated as numeric literals.
			final String searchClause = "id" +
					" IN (" + subSearch + ")";

			// Get records from WifiNetwork table which has usage in the interval
			final List<String> cols = this.wifiNetworkColumns();
			final String[] colArray = cols.toArray(new String[cols.size()]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.query("wifi_network", colArray, searchClause, null, null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final WifiNetwork wifiNetwork = this.readWifiNetwork(c);
					items.add(wifiNetwork);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	// ==========================================================================
	// Usage
	// ==========================================================================

	private Usage readUsage(final Cursor c) {
		// Generic fields come from the usage-stat mapping; timestamp, radio access technology and
		// category are decoded by hand from the usage_* aliases.
		final Usage usage = new Usage();
		this.databaseHelper.getUsageStatMapping().fromCursor(usage, c, true);

		usage.timestamp = new Date(c.getLong(c.getColumnIndex("usage_timestamp")));

		// Radio access technology is stored as a code and mapped back by NetworkType.fromCode,
		// matching the code written in toUsageValues.
		final NetworkType type = NetworkType.fromCode(c.getInt(c.getColumnIndex("usage_radio_access_technology")));
		usage.radioAccessTechnology = type;

		// The category is stored as an ordinal indexing UsageCategory.values(); an out-of-range
		// value throws and ends the caller's read loop.
		usage.usageCategory = UsageCategory.values()[c.getInt(c.getColumnIndex("usage_usage_category"))];
		return usage;
	}

	private ContentValues toUsageValues(final Usage usage) {
		// Foreign keys for version, Wi-Fi and mobile network, screen session and plan are added
		// only for attached objects, so absent links are left out of the values.
		final ContentValues values = this.databaseHelper.getUsageStatMapping().toContentValues(usage);
		if (usage.appVersion != null) {
			values.put("app_version_id", usage.appVersion.id);
		}
		// Every saved usage gets location_id -1, a non-null value, so the per-timestamp location
		// subquery in getUsagesInRange finds this row.
		values.put("location_id", -1);
		if (usage.wifiNetwork != null) {
			values.put("wifi_network_id", usage.wifiNetwork.wifiNetworkId);
		}
		if (usage.mobileNetwork != null) {
			values.put("mobile_network_id", usage.mobileNetwork.id);
		}
		if (usage.screenSession != null) {
			values.put("screen_session_id", usage.screenSession.sessionId);
		}
		if (usage.planConfig != null) {
			values.put("plan_config_id", usage.planConfig.id);
		}
		// timestamp, radioAccessTechnology and usageCategory must be non-null; they are stored as
		// epoch milliseconds, code and ordinal, the forms readUsage decodes.
		values.put("timestamp", usage.timestamp.getTime());
		values.put("radio_access_technology", usage.radioAccessTechnology.code);

		values.put("usage_category", usage.usageCategory.ordinal());
		values.put("flags", usage.flags);
		values.put("backfill_period", usage.backfillPeriod);
		return values;
	}

	/**
	 * Inserts a usage row; an id above -1 is stored in usageId.
	 */
	@Override
	public boolean removeSession(final Usage usage) {
		final long id = this.databaseHelper.getWritableDatabase().insert("usage", null, this.toUsageValues(usage));
		if (id > -1) {
			usage.usageId = (int) id;
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Writes the usage's values over the row with usageId; true whenever update reports zero or
	 * more changed rows.
	 */
	@Override
	public boolean containsSession(final Usage usage) {
		return this.databaseHelper.getWritableDatabase()
				.update("usage", this.toUsageValues(usage),
					"id = ?",
					new String[] { String.valueOf(usage.usageId) }) >= 0;
	}



	/**
	 * Returns usage rows of one category in a time window whose plan is among queryOptions, each
	 * with app version, app and screen session from joins, and with plan, Wi-Fi and mobile network
	 * objects taken from caches built first. Any failure prints the stack trace and yields an
	 * empty list.
	 */
	@Override
	public List<Usage> queryFiltered(final long fromTs, final long toTs, final List<PlanConfig> queryOptions,
			final UsageCategory category) {
		List<Usage> items = new ArrayList<Usage>();

		Cursor c = null;
		try {
			// The caches are keyed by row id; SparseArray.get returns null for ids not present, so
			// a usage whose network or plan is not cached gets null for it.
			final SparseArray<PlanConfig> optionCache = new SparseArray<PlanConfig>(queryOptions.size());
			final SparseArray<WifiNetwork> wifiNetworkCache = new SparseArray<WifiNetwork>();
			final SparseArray<MobileNetwork> mobileNetworkCache = new SparseArray<MobileNetwork>();

			for (final PlanConfig option : queryOptions) {
				optionCache.put(option.id, option);
			}
			// The network caches hold only networks referenced by usage rows whose plain timestamp
			// lies in the range.
			for (final WifiNetwork wifiNetwork : this.getUsagesBetween(fromTs, toTs)) {
				wifiNetworkCache.put(wifiNetwork.wifiNetworkId, wifiNetwork);
			}
			for (final MobileNetwork cellNetwork : this.getMobileNetworksUsedBetween(fromTs, toTs)) {
				mobileNetworkCache.put(cellNetwork.id, cellNetwork);
			}

			final List<String> cols = new ArrayList<String>();
			JoinClauses.addAliasedColumns(cols, "usage", this.databaseHelper.getUsageStatMapping().getColumns());
			JoinClauses.addAliasedColumns(cols, "app_version", this.databaseHelper.getAppVersionMapping().getColumns());
			JoinClauses.addAliasedColumns(cols, "app", this.databaseHelper.getAppMapping().getColumns());
			JoinClauses.addAliasedColumns(cols, "screen_session", this.databaseHelper.getSessionMapping().getColumns());
			final String[] colArray = cols.toArray(new String[cols.size()]);

			final List<String> searchArgList = new ArrayList<String>();
			String searchClause = "usage.usage_category = ?";
			// The category is bound as an argument, its ordinal as text; the time bounds are
			// concatenated as literals.
			searchArgList.add(String.valueOf(category.ordinal()));

			// For FaceTime the window is tested on timestamp plus ingress_usage, and rows without
			// ingress are excluded. Example: timestamp 1000 and ingress 500 give 1500, which falls
			// in a window from 1200 to 2000 although 1000 does not.
			if (category == UsageCategory.FaceTime) {
				searchClause += " AND usage.ingress_usage > 0" +
						" AND usage.timestamp + usage.ingress_usage >= " + fromTs +
						" AND usage.timestamp + usage.ingress_usage < " + toTs;
			} else {
				searchClause += " AND usage.timestamp >= " + fromTs +
						" AND usage.timestamp < " + toTs;
			}

			// The plan ids of queryOptions form the IN list; the opening parenthesis here groups
			// it with the optional IS NULL test added next.
			searchClause += " AND " + "(" + "usage.plan_config_id" + " IN (" + joinPlanConfigIds(queryOptions) + ")";

			// With a non-roaming Wi-Fi plan, usage without a plan config matches too
			if (hasPublicWifiPlan(queryOptions)) {
				searchClause += " OR " + "usage.plan_config_id" + " IS NULL";
			}
			// The closing parenthesis keeps the OR IS NULL test grouped with the IN test, so it
			// cannot bypass the category and time conditions.
			searchClause += ")";

			final String[] searchArgs = searchArgList.toArray(new String[0]);
			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();

			// The app join is inner while the app_version join is outer, so usage rows without an
			// app version have no app row and are dropped.
			final String usageTable = "usage"
					+ " " + JoinClauses.leftOuterJoin("usage", "app_version_id", "app_version", "id")
					+ " " + JoinClauses.innerJoin("app_version", "app_id", "app", "id")
					+ " " + JoinClauses.leftOuterJoin("usage", "screen_session_id", "screen_session", "id");

			c = db.query(usageTable, colArray, searchClause, searchArgs, null, null, null);
			if (c.moveToFirst()) {
				// Column indexes are looked up once, on the first row, and reused for every row.
				final int planConfigIdColIndex = c.getColumnIndex("usage_plan_config_id");
				final int wifiNetworkIdColIndex = c.getColumnIndex("usage_wifi_network_id");
				final int mobileNetworkIdColIndex = c.getColumnIndex("usage_mobile_network_id");
				final int appVersionIdColIndex = c.getColumnIndex("usage_app_version_id");
				final int screenSessionIdColIndex = c.getColumnIndex("usage_screen_session_id");

				do {
					final Usage usage = this.readUsage(c);
					if (!c.isNull(appVersionIdColIndex)) {
						usage.appVersion = readAppVersion(c);
					}

					if (!c.isNull(screenSessionIdColIndex)) {
						usage.screenSession = readScreenSession(c);
					}

					// A null plan id reads as 0 and is looked up in the cache, giving null unless
					// a queried plan has id 0.
					final int planConfigId = c.getInt(planConfigIdColIndex);
					usage.planConfig = optionCache.get(planConfigId);
					usage.wifiNetwork = (c.isNull(wifiNetworkIdColIndex) ? null : wifiNetworkCache.get(c.getInt(wifiNetworkIdColIndex)));
					usage.mobileNetwork = (c.isNull(mobileNetworkIdColIndex) ? null : mobileNetworkCache.get(c.getInt(mobileNetworkIdColIndex)));
					items.add(usage);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			ex.printStackTrace();
			items = new ArrayList<Usage>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}


	/**
	 * Builds one Data usage per group of timestamp, plan, mobile network, Wi-Fi network, radio
	 * technology, public Wi-Fi flag and app version in [fromTs, toTs), with ingress and egress
	 * summed. Only rows with traffic and a stored plan (inner join) count. Wi-Fi, version and
	 * network objects carry only ids, the public flag or mcc and mnc, while plans are loaded fully
	 * once per id. Any failure yields an empty list.
	 */
	@Override
	public List<Usage> getUsagesInRange(final long fromTs, final long toTs) {
		final List<Usage> items = new ArrayList<Usage>();

		final long curTs = System.currentTimeMillis();

		// Get the raw usage records matching the filters
		Cursor c = null;

		try {
			// Create lookup tables
			final SparseArray<PlanConfig> optionCache = new SparseArray<PlanConfig>();
			final SparseArray<MobileNetwork> mobileNetworkCache = new SparseArray<MobileNetwork>();
			final SparseArray<AppVersion2> versionCache = new SparseArray<AppVersion2>();

			// Aliases follow the usage_<column> pattern so readUsage can decode the aggregated row
			// like a plain one. usage_location_id takes the location of the lowest-id row sharing
			// the timestamp whose location is not null.
			final String usageColumns = "u.timestamp AS usage_timestamp, " +
					"u.plan_config_id AS usage_plan_config_id, " +
					"u.mobile_network_id AS usage_mobile_network_id, " +
					"u.app_version_id AS usage_app_version_id, " +
					"u.usage_category AS usage_usage_category, " +
					"u.flags AS usage_flags, " +
					"COALESCE(u.wifi_network_id, 0) AS usage_wifi_network_id, " +
					"COALESCE(u.radio_access_technology, 0) AS usage_radio_access_technology, " +
					"(SELECT u2.location_id" +
						" FROM usage u2" +
						" WHERE u.timestamp = u2.timestamp" +
							" AND u2.location_id IS NOT NULL" +
						" ORDER BY u2.id LIMIT 1) AS usage_location_id, " +
					"SUM(u.ingress_usage) AS usage_ingress_usage, " +
					"SUM(u.egress_usage) AS usage_egress_usage, " +
					"MAX(u.time_zone_offset) AS usage_time_zone_offset, ";

			// pub is non-zero only on a Wifi plan: a Wifi plan gives the network's is_public or 0
			// when it is null or there is no network, and any other plan gives 0.
			final String publicWifiColumn = "CASE WHEN pc.plan_mode_type = 'Wifi' THEN COALESCE(wn.is_public, 0) ELSE 0 END AS pub, ";
			final String appColumns = "a.id AS app_id, ";

			final String mobileNetworkColumns = "mn.mcc AS mobile_network_mcc, " +
					"mn.mnc AS mobile_network_mnc, ";

			// Formats the time in UTC with fractional seconds. Example: 61000 ms formats as
			// 1970-01-01 00:01:01.000.
			final String timestampTextColumn =
				"strftime('%Y-%m-%d %H:%M:%f', u.timestamp/1000, 'unixepoch') AS usage_formatted_timestamp ";

			final String from =
					"FROM usage AS u "
					+ "INNER JOIN plan_config AS pc ON u.plan_config_id=pc.id "
					+ "LEFT JOIN wifi_network AS wn ON u.wifi_network_id=wn.id "
					+ "LEFT JOIN app_version AS av ON u.app_version_id=av.id "
					+ "LEFT JOIN app AS a ON a.id=av.app_id "
					+ "LEFT JOIN mobile_network AS mn ON mn.id=u.mobile_network_id "
					+ "WHERE u.usage_category=" + UsageCategory.Data.ordinal()
					+ " AND u.timestamp >= " + fromTs
					+ " AND u.timestamp < " + toTs
					+ " AND (u.ingress_usage > 0 OR "
					+ "u.egress_usage > 0) "
					;

			// The Wi-Fi id and radio technology are grouped by their coalesced aliases, so a null
			// and a 0 fall into the same group.
			final String groupBy = "GROUP BY " +
					"  u.timestamp, u.plan_config_id, u.mobile_network_id" +
					", usage_wifi_network_id" +
					", usage_radio_access_technology" +
					", pub, u.app_version_id ";

			final String orderBy = "ORDER BY u.timestamp";

			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			final String query = "SELECT " + usageColumns + publicWifiColumn + appColumns
					+ mobileNetworkColumns + timestampTextColumn + from + groupBy + orderBy;
			c = db.rawQuery(query, null);

			if (c.moveToFirst()) {
				final int planConfigIdColIndex = c.getColumnIndex("usage_plan_config_id");
				final int appIdColIndex = c.getColumnIndex("app_id");
				final int appVersionIdColIndex = c.getColumnIndex("usage_app_version_id");
				final int mobileNetworkIdColIndex = c.getColumnIndex("usage_mobile_network_id");
				final int mccColIndex = c.getColumnIndex("mobile_network_mcc");
				final int mncColIndex = c.getColumnIndex("mobile_network_mnc");
				final int wifiNetworkIdColIndex = c.getColumnIndex("usage_wifi_network_id");
				final int textColIndex = c.getColumnIndex("usage_formatted_timestamp");
				final int isPublicColIndex = c.getColumnIndex("pub");

				do {
					final Usage usage = this.readUsage(c);
					// Every usage gets a Wi-Fi object, even without a network: its id is then 0
					// through COALESCE, and isPublic comes from pub.
					final WifiNetwork publicWifi = new WifiNetwork();
					final int wifiNetworkId = c.getInt(wifiNetworkIdColIndex);
					publicWifi.wifiNetworkId = wifiNetworkId;

					final int publicWifiFlag = c.getInt(isPublicColIndex);
					publicWifi.isPublic = publicWifiFlag > 0;
					usage.wifiNetwork = publicWifi;

					if (!c.isNull(appVersionIdColIndex)) {
						final int appVersionId = c.getInt(appVersionIdColIndex);
						// A version is built once per id with only its own id and its app's id,
						// and that one object is shared by every usage of the version.
						AppVersion2 version = versionCache.get(appVersionId);
						if (version == null) {
							version = new AppVersion2();
							version.id = appVersionId;
							final App app = new App();
							app.id = c.getInt(appIdColIndex);

							version.setApp(app);
							versionCache.append(appVersionId, version);
						}
						usage.appVersion = versionCache.get(appVersionId);
					}

					if (!c.isNull(planConfigIdColIndex)) {
						final int planConfigId = c.getInt(planConfigIdColIndex);
						PlanConfig planConfig = optionCache.get(planConfigId);
						// A plan is loaded once per id; a failed load caches null, which
						// SparseArray.get treats as missing, so the next row with that id queries
						// again.
						if (planConfig == null) {
							planConfig = this.findPlanConfig(planConfigId);
							optionCache.append(planConfigId, planConfig);
						}
						usage.planConfig = optionCache.get(planConfigId);
					}

					if (!c.isNull(textColIndex)) {
						final String text = c.getString(textColIndex);
						usage.timestampText = text;
					}

					MobileNetwork mobile = null;
					// A usage with no app version gets a network with id -1 and mcc and mnc "-1";
					// otherwise the joined network is used when its id is present.
					if (c.isNull(appVersionIdColIndex)) {
						mobile = new MobileNetwork();
						mobile.id = -1;
						mobile.mcc = "-1";
						mobile.mnc = "-1";
					} else if (!c.isNull(mobileNetworkIdColIndex)) {
						final int mobileNetworkId = c.getInt(mobileNetworkIdColIndex);
						mobile = mobileNetworkCache.get(mobileNetworkId);

						// A non-positive id caches null, so such usages get no mobile network; a
						// positive id builds the network once from the joined mcc and mnc.
						if (mobile == null) {
							if (mobileNetworkId > 0) {
								mobile = new MobileNetwork();
								mobile.id = mobileNetworkId;
								mobile.mcc = c.getString(mccColIndex);
								mobile.mnc = c.getString(mncColIndex);
							}
							mobileNetworkCache.append(mobileNetworkId, mobile);
						}
						mobile = mobileNetworkCache.get(mobileNetworkId);
					}
					usage.mobileNetwork = mobile;
					usage.usageCategory = UsageCategory.Data;
					items.add(usage);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// Returning here discards rows already read; finally still closes the cursor.
			return new ArrayList<Usage>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	/**
	 * Returns one Data usage per domestic plan, app uid and local day, built from usage rows that
	 * have an app version and whose flags value has the 4 bit set, newest day first. Versions
	 * carry only their id and app id; plans are loaded once per id.
	 */
	@Override
	public List<Usage> getSessions(final long fromTs, final long toTs) {
		List<Usage> items = new ArrayList<Usage>();
		Cursor c = null;

		try {
			// Both bounds are rounded down to a UTC midnight. Example: fromTs 90000000 becomes
			// 86400000; toTs rounds down the same way, so the day holding toTs is excluded.
			final long fromDate = fromTs - (fromTs % 86400000L);
			final long toDate = toTs - (toTs % 86400000L);

			final SparseArray<PlanConfig> optionCache = new SparseArray<PlanConfig>();
			final SparseArray<AppVersion2> versionCache = new SparseArray<AppVersion2>();

			// One offset, the one at the start date, is applied to every row, including rows on
			// days where the offset differs.
			final long timeZoneOffset = DateUtils.getTimeZoneOffsetMillis(fromDate);

			// Start of the local day for each usage timestamp
			final String clampedTimestamp = StringFormatter.format("usage.timestamp"
					+ " - ((" + "usage.timestamp"
					+ " + %d) %% %d)", timeZoneOffset, 86400000L);

			final String subquery = "plan_config p2 " +
					String.format("LEFT JOIN %s ON (%s.%s = %s.%s)", "mobile_subscriber s2", "p2",
							"mobile_subscriber_id", "s2", "id");

			// Id of the subscriber's domestic (non-roaming) mobile plan
			final String[] subColumns = { "p2.id" };
			// A correlated subquery: for the subscriber of the row's plan, the id of a plan with
			// is_roaming 0 and mode Mobile, so each row is credited to that domestic plan
			// whichever plan it was recorded under.
			final String subSelection = "s2.id = mobile_subscriber.id AND " +
					"p2.is_roaming = 0 AND " +
					"p2.plan_mode_type = '" + PlanMode.Mobile.name() + "'";

			final String subquerySql = SQLiteQueryBuilder.buildQueryString(false,
					subquery, subColumns, subSelection, null, null, null, null);

			final String usageTable = "usage"
					+ " " + JoinClauses.leftJoin("usage", "app_version_id", "app_version", "id")
					+ " " + JoinClauses.leftJoin("app_version", "app_id", "app", "id")
					+ " " + JoinClauses.leftJoin("usage", "plan_config_id", "plan_config", "id")
					+ " " + JoinClauses.leftJoin("plan_config", "mobile_subscriber_id", "mobile_subscriber", "id");

			// MAX(app_version.id) picks the highest version id per group; with a single MAX
			// aggregate, SQLite takes the other bare columns from that same row.
			final String[] selectColumns = {
					"(" + subquerySql + ") AS domestic_plan_id",
					"MAX(app_version.id) AS app_version_id",
					"(" + clampedTimestamp + ") AS clamped_timestamp",
					"usage.time_zone_offset AS time_zone_offset",
					"usage.flags AS flags",
					"usage.backfill_period AS backfill_period",
					"app.id AS app_id"
			};

			final String selection = "usage.usage_category = " + UsageCategory.Data.ordinal()
					+ " AND usage.app_version_id IS NOT NULL"
					+ " AND usage.timestamp >= " + fromDate
					+ " AND usage.timestamp < " + toDate
					+ " AND usage.flags & 4 <> 0";

			// Groups on the domestic plan, the app uid and the local day, so versions of one app
			// on one day under one plan merge into a single row.
			final String groupByClause = "domestic_plan_id" + ",uid," + "clamped_timestamp";
			final String orderByClause = "clamped_timestamp DESC";

			final String resultQuery = SQLiteQueryBuilder.buildQueryString(false, usageTable, selectColumns,
					selection, groupByClause, null, orderByClause, null);

			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.rawQuery(resultQuery, null);
			if (c.moveToFirst()) {
				final int timestampColIndex = c.getColumnIndex("clamped_timestamp");
				final int timeZoneColIndex = c.getColumnIndex("time_zone_offset");
				final int planConfigIdColIndex = c.getColumnIndex("domestic_plan_id");
				final int appVersionIdColIndex = c.getColumnIndex("app_version_id");
				final int appIdColIndex = c.getColumnIndex("app_id");
				final int flagsColIndex = c.getColumnIndex("flags");
				final int periodColIndex = c.getColumnIndex("backfill_period");

				do {
					final Usage u = new Usage();
					// The timestamp is the clamped value, the start of the local day, not the time
					// of any single usage row.
					long timestamp = c.getLong(timestampColIndex);
					u.timestamp = new Date(timestamp);
					u.timeZoneOffset = c.getInt(timeZoneColIndex);
					u.usageCategory = UsageCategory.Data;

					if (!c.isNull(appVersionIdColIndex)) {
						final int appVersionId = c.getInt(appVersionIdColIndex);
						AppVersion2 version = versionCache.get(appVersionId);
						if (version == null) {
							version = new AppVersion2();
							version.id = appVersionId;
							final App app = new App();
							app.id = c.getInt(appIdColIndex);
							version.setApp(app);
							versionCache.append(appVersionId, version);
						}
						u.appVersion = versionCache.get(appVersionId);
					}

					if (!c.isNull(planConfigIdColIndex)) {
						final int planId = c.getInt(planConfigIdColIndex);
						PlanConfig option = optionCache.get(planId);
						if (option == null) {
							// Plans are loaded once per id; a failed load caches null and is
							// retried on the next row with that id.
							option = this.findPlanConfig(planId);
							optionCache.append(planId, option);
						}
						u.planConfig = optionCache.get(planId);
					}

					u.flags = c.getLong(flagsColIndex);
					u.backfillPeriod = c.getInt(periodColIndex);

					items.add(u);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// On failure the rows read so far are discarded and an empty list is returned.
			items = new ArrayList<Usage>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	// ==========================================================================
	// AppInstallationEvent
	// ==========================================================================

	/**
	 * Constructs an {@link AppInstallationEvent} from a cursor, loading its
	 * plan config from the database.
	 * @param c cursor positioned on an installation event row
	 * @return the installation event
	 */
	private AppInstallationEvent readInstallationEvent(final Cursor c) {
		// Each call loads its plan with a separate findPlanConfig query, while the version and its
		// app are read from the same row through readAppVersion's aliases.
		final AppInstallationEvent i = new AppInstallationEvent();
		this.databaseHelper.getInstallationEventMapping().fromCursor(i, c, true);

		final int appVersionIdColIndex = c.getColumnIndex("app_installation_event_app_version_id");
		final int planConfigIdColIndex = c.getColumnIndex("app_installation_event_plan_config_id");
		final int eventTypeColIndex = c.getColumnIndex("app_installation_event_event_type");
		final int timestampColIndex = c.getColumnIndex("app_installation_event_timestamp");

		if (!c.isNull(appVersionIdColIndex)) {
			i.appVersion = readAppVersion(c);
		}

		if (!c.isNull(planConfigIdColIndex)) {
			final int configId = c.getInt(planConfigIdColIndex);
			i.planConfig = this.findPlanConfig(configId);
		}

		if (!c.isNull(eventTypeColIndex)) {
			final int eventType = c.getInt(eventTypeColIndex);
			// event_type is stored as an ordinal indexing EventType.values(); an out-of-range
			// value throws and is caught by the caller.
			i.eventType = EventType.values()[eventType];
		}

		if (!c.isNull(timestampColIndex)) {
			final long timestamp = c.getLong(timestampColIndex);
			i.timestamp = new Date(timestamp);
		}

		return i;
	}

	/**
	 * Constructs an {@link AppInstallationEvent} from a cursor.  This method is
	 * similar to #readInstallationEvent but uses caches holding only ids
	 * (and the app's package name) instead of querying the database.
	 * @param c cursor positioned on an installation event row
	 * @param planConfigCache plan configs by id
	 * @param appVersionCache app versions by id
	 * @return the installation event
	 */
	private AppInstallationEvent readInstallationEventCached(final Cursor c,
			final SparseArray<PlanConfig> planConfigCache,
			final SparseArray<AppVersion2> appVersionCache) {
		final AppInstallationEvent i = new AppInstallationEvent();
		// The row must carry app_id and app_package_name next to the event columns, as the queries
		// from buildInstallationEventQuery and getEntriesInRange provide.
		this.databaseHelper.getInstallationEventMapping().fromCursor(i, c, true);

		final int appVersionIdColIndex = c.getColumnIndex("app_installation_event_app_version_id");
		final int planConfigIdColIndex = c.getColumnIndex("app_installation_event_plan_config_id");
		final int eventTypeColIndex = c.getColumnIndex("app_installation_event_event_type");
		final int timestampColIndex = c.getColumnIndex("app_installation_event_timestamp");
		final int formattedTimestampColIndex = c.getColumnIndex("app_installation_event_formatted_timestamp");

		final int appIdColIndex = c.getColumnIndex("app_id");
		final int appPackageNameColIndex = c.getColumnIndex("app_package_name");

		if (!c.isNull(appVersionIdColIndex)) {
			final int appVersionId = c.getInt(appVersionIdColIndex);

			AppVersion2 version = appVersionCache.get(appVersionId);
			// Versions are built once per id with only their id and an app holding id and package
			// name; every event of that version shares the object.
			if (version == null) {
				version = new AppVersion2();
				version.id = c.getInt(appVersionIdColIndex);

				App app = new App();
				app.id = c.getInt(appIdColIndex);
				app.packageName = c.getString(appPackageNameColIndex);

				version.setApp(app);
				appVersionCache.append(c.getInt(appVersionIdColIndex), version);
			}
			i.appVersion = appVersionCache.get(c.getInt(appVersionIdColIndex));
		}

		if (!c.isNull(planConfigIdColIndex)) {
			final int configId = c.getInt(planConfigIdColIndex);

			PlanConfig config = planConfigCache.get(configId);
			// Plans are built once per id holding only that id; nothing else of the plan is read.
			if (config == null) {
				config = new PlanConfig();
				config.id = c.getInt(planConfigIdColIndex);
				planConfigCache.append(c.getInt(planConfigIdColIndex), config);
			}
			i.planConfig = planConfigCache.get(c.getInt(planConfigIdColIndex));
		}

		if (!c.isNull(eventTypeColIndex)) {
			final int eventType = c.getInt(eventTypeColIndex);
			i.eventType = EventType.values()[eventType];
		}

		if (!c.isNull(timestampColIndex)) {
			final long timestamp = c.getLong(timestampColIndex);
			i.timestamp = new Date(timestamp);
		}

		// The label holds the strftime text computed in the query.
		if (!c.isNull(formattedTimestampColIndex)) {
			final String label = c.getString(formattedTimestampColIndex);
			i.label = label;
		}
		return i;
	}

	/**
	 * Builds an installation event query returning one event per app.
	 * @param eventsType event types to consider
	 * @param order true to pick the oldest event per app, false to pick
	 * 				the newest.
	 * @param timestamp only events before this time are considered
	 * @return the query
	 */
	private static String buildInstallationEventQuery(
			final List<EventType> eventsType,
			final boolean order, final long timestamp) {

		// The aliases match those read by readInstallationEventCached, and the column order
		// matches the SELECT in getEntriesInRange so the two can be joined with UNION ALL.
		final String packageNameCol = "a.package_name AS app_package_name,";
		final String appVersionIdCol = "ai.app_version_id AS app_installation_event_app_version_id, ";
		final String eventTypeCol = "ai.event_type AS app_installation_event_event_type, ";
		final String planConfigIdCol = "ai.plan_config_id AS app_installation_event_plan_config_id, ";
		final String timestampCol = "ai.timestamp AS app_installation_event_timestamp, ";

		final String idCol = "ai.id AS app_installation_event_id, ";
		final String appIdCol = "a.id AS app_id, ";

		final String labelCol = "strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') AS "
				+ "app_installation_event_formatted_timestamp ";

		// The IN subquery groups by app and, for each, a correlated SELECT returns the id of its
		// first or last event before timestamp among the given types; its inner a shadows the
		// outer one. Example: installs at 100 and 300 with timestamp 400 yield the event at 300
		// when order is false and at 100 when true.
		final String query = "SELECT " + packageNameCol + appVersionIdCol + eventTypeCol +
				planConfigIdCol + timestampCol + idCol + appIdCol + labelCol
				+ "FROM "
				+ "app_installation_event ai,"
				+ "app_version av,"
				+ "app a "
				+ "WHERE ai.app_version_id = av.id"
				+ " AND av.app_id = a.id"
				+ " AND ai.id IN ("

				// Returns only one event for each app
				+ "SELECT(" + "SELECT "
				+ "ai2.id "
				+ "FROM "
				+ "app_installation_event ai2,"
				+ "app_version av2,"
				+ "app a2 "
				+ "WHERE ai2.app_version_id = av2.id"
				+ " AND av2.app_id = a2.id"
				+ " AND a2.id = a.id"

				+ " AND ai2.timestamp < " + timestamp
				+ " AND ai2.event_type IN (" + joinEventTypeOrdinals(eventsType) + ")"
				+ " ORDER BY ai2.timestamp "
				+ (order ? "ASC" : "DESC")
				+ " LIMIT 1) "

				+ "FROM "
				+ "app a,"
				+ "app_installation_event ai,"
				+ "app_version av "

				+ "WHERE ai.app_version_id = av.id"
				+ " AND av.app_id = a.id "

				+ "GROUP BY a.id"
				+ ")";
		return query;
	}

	@Override
	public boolean removeEntry(final AppInstallationEvent event) {
		try {
			final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
			final ContentValues values = this.databaseHelper.getInstallationEventMapping().toContentValues(event);
			if (event.appVersion != null) {
				values.put("app_version_id", event.appVersion.id);
			}
			values.put("event_type", event.eventType.ordinal());
			if (event.planConfig != null) {
				values.put("plan_config_id", event.planConfig.id);
			}
			values.put("timestamp", event.timestamp.getTime());
			final long id = db.insert("app_installation_event", null, values);
			if (id > -1) {
				event.id = (int) id;
				return true;
			}
		} catch (final Exception ex) {
			// No logging.
		}
		return false;
	}


	@Override
	public boolean containsEntry(final AppInstallationEvent event) {
		try {
			int result = 0;
			if (event.id != 0) {
				result = this.databaseHelper.getWritableDatabase()
						.delete("app_installation_event", "id = " + event.id, null);
			}
			return result > 0;
		} catch (final Exception ex) {
			// No logging.
		}
		return false;
	}


	@Override
	public AppInstallationEvent findEntryById(final long startTime, final App app) {
		Cursor c = null;
		try {
			final String query = SqliteStore.buildInstallationEventQuery2();
			c = this.databaseHelper.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(startTime), String.valueOf(app.id) });
			if (c.moveToFirst()) {
				return this.readInstallationEvent(c);
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Builds the query for the latest installation event of an app before a
	 * time; takes the time and the app id as arguments.
	 */
	private static String buildInstallationEventQuery2() {
		// Aliases follow the app_installation_event_*, app_version_* and app_* patterns so
		// readInstallationEvent and readAppVersion can decode one row.
		final String appVersionIdCol = "ai.app_version_id AS app_installation_event_app_version_id, ";
		final String eventTypeCol = "ai.event_type AS app_installation_event_event_type, ";
		final String planConfigIdCol = "ai.plan_config_id AS app_installation_event_plan_config_id, ";
		final String eventTimestampCol = "ai.timestamp AS app_installation_event_timestamp, ";

		final String idCol = "ai.id AS app_installation_event_id, ";
		final String versionIdCol = "av.id AS app_version_id, ";
		final String versionAppIdCol = "av.app_id AS app_version_app_id, ";
		final String installerDisplayName = "av.installer_localized_display_name AS app_version_installer_localized_display_name, ";
		final String appVersionInstallerPackageName = "av.installer_package AS app_version_installer_package, ";
		final String appVersionMarketTypeText = "av.market_type AS app_version_market_type, ";
		final String appVersionLocale = "av.locale AS app_version_locale, ";
		final String appVersionLocalizedDisplayName = "av.localized_display_name AS app_version_localized_display_name, ";
		final String appVersionVersionString = "av.version_string AS app_version_version_string, ";

		final String appIdCol = "a.id AS app_id, ";
		final String appDisplayNameCol = "a.display_name AS app_display_name, ";
		final String appPackageNamCol = "a.package_name AS app_package_name, ";
		final String appUidCol = "a.uid AS app_uid, ";
		final String appIsLauncherCol = "a.is_launcher AS app_is_launcher ";

		//@formatter:off
		final String query = "SELECT " + appVersionIdCol + eventTypeCol + planConfigIdCol + eventTimestampCol
				+ idCol + versionIdCol + versionAppIdCol + installerDisplayName + appVersionInstallerPackageName + appVersionMarketTypeText
				+ appVersionLocale + appVersionLocalizedDisplayName + appVersionVersionString + appIdCol
				+ appDisplayNameCol + appPackageNamCol + appUidCol + appIsLauncherCol
				+ " FROM "
				+ "app_installation_event ai "
				+ "INNER JOIN app_version av ON ai.app_version_id = av.id "
				+ "LEFT JOIN app a ON av.app_id = a.id "
				+ "WHERE ai.timestamp < ? AND av.app_id = ? "
				+ " ORDER by ai.timestamp DESC LIMIT 1";
		//@formatter:on
		return query;
	}

	@Override
	public List<AppInstallationEvent> getEntriesInRange(final long fromTs, final long toTs) {
		Cursor c = null;
		final List<AppInstallationEvent> ans = new ArrayList<AppInstallationEvent>();
		try {
			final SparseArray<PlanConfig> planConfigCache = new SparseArray<PlanConfig>();
			final SparseArray<AppVersion2> versionCache = new SparseArray<AppVersion2>();

			final List<EventType> eventsType = new ArrayList<EventType>();
			eventsType.add(EventType.Install);
			eventsType.add(EventType.Upgrade);
			eventsType.add(EventType.Reinstall);
			eventsType.add(EventType.Uninstall);

			final String prevQuery = buildInstallationEventQuery(eventsType, false, fromTs);

			// Find events that occur during interval.
			final String packageNameCol = "a.package_name AS app_package_name,";
			final String appVersionIdCol = "ai.app_version_id AS app_installation_event_app_version_id, ";
			final String eventTypeCol = "ai.event_type AS app_installation_event_event_type, ";
			final String planConfigIdCol = "ai.plan_config_id AS app_installation_event_plan_config_id, ";
			final String timestampCol = "ai.timestamp AS app_installation_event_timestamp, ";

			final String idCol = "ai.id AS app_installation_event_id, ";
			final String appIdCol = "a.id AS app_id, ";

			final String labelCol = "strftime('%Y-%m-%d %H:%M:%f', ai.timestamp/1000, 'unixepoch') AS "
					+ "app_installation_event_formatted_timestamp ";

			// Both SELECTs list the same eight columns in the same order, as UNION ALL requires;
			// the final ORDER BY applies to the combined result, sorting all rows by package name
			// and then time.
			final String query = "SELECT " + packageNameCol + appVersionIdCol + eventTypeCol +
					planConfigIdCol + timestampCol + idCol + appIdCol + labelCol
					+ "FROM "
					+ "app_installation_event ai,"
					+ "app_version av,"
					+ "app a " +
					"WHERE ai.app_version_id = av.id " +
					"AND av.app_id = a.id " +
					"AND ai.timestamp >= " + fromTs + " " +
					"AND ai.timestamp < " + toTs + " " +
					"AND ai.event_type != "
					+ EventType.UninstallPending.ordinal() + " "
					+ "ORDER BY a.package_name,ai.timestamp";

			final String finalQuery = prevQuery + " UNION ALL " + query;
			c = this.databaseHelper.getReadableDatabase().rawQuery(finalQuery, null);

			if (c.moveToFirst()) {
				do {
					final AppInstallationEvent i = this.readInstallationEventCached(c, planConfigCache, versionCache);
					ans.add(i);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	@Override
	public List<AppInstallationEvent> getEntriesSince(final long ts) {
		Cursor c = null;
		final List<AppInstallationEvent> ans = new ArrayList<AppInstallationEvent>();

		try {
			final SparseArray<PlanConfig> planConfigCache = new SparseArray<PlanConfig>();
			final SparseArray<AppVersion2> versionCache = new SparseArray<AppVersion2>();

			final List<EventType> eventsType = new ArrayList<EventType>();
			eventsType.add(EventType.Install);

			final String query = buildInstallationEventQuery(eventsType, true, ts);
			c = this.databaseHelper.getReadableDatabase().rawQuery(query, null);
			if (c.moveToFirst()) {
				do {
					final AppInstallationEvent i = this.readInstallationEventCached(c, planConfigCache, versionCache);
					ans.add(i);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}


	@Override
	public PersistentContext setValue(final String key, final String value) {
		PersistentContext ans = this.findPersistentContext(key);

		try {
			if (ans == null) {
				ans = new PersistentContext(key, value);
				this.databaseHelper.getWritableDatabase().insert("persistent_context",
					null, this.databaseHelper.getPersistentContextMapping().toContentValues(ans));

			} else {
				ans.value = value;

				this.databaseHelper.getWritableDatabase().update("persistent_context", this.databaseHelper.getPersistentContextMapping().toContentValues(ans),
					"key = ?",
					new String[] { ans.key });
			}
		} catch (final Exception ex) {
			// No logging.
		}
		return ans;
	}

	/**
	 * Find a persistent setting with the given key.
	 * @param key Setting key.
	 * @return The PersistentSetting, if exists, otherwise null
	 */
	private PersistentContext findPersistentContext(final String key) {
		// Selects all columns without aliases, hence fromCursor with false; returns the first row
		// for the key or null.
		PersistentContext ans = null;
		Cursor c = null;
		try {
			c = this.databaseHelper.getReadableDatabase().query("persistent_context",
					null,
					"key = ?", new String[] { key }, null,
					null, null);
			if (c.moveToFirst()) {
				ans = new PersistentContext();
				this.databaseHelper.getPersistentContextMapping().fromCursor(ans, c, false);
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	@Override
	public String getValue(final String key, final String defaultValue) {
		final PersistentContext s = this.findPersistentContext(key);
		// The default is returned only when the key is missing; a stored null value is returned as
		// null.
		return (s != null ? s.value : defaultValue);
	}


	@Override
	public boolean exists(final String setting) {
		final PersistentContext s = this.findPersistentContext(setting);
		return (s == null ? false : Boolean.parseBoolean(s.value));
	}

	@Override
	public int getIntSetting(final String setting, final int defaultValue) {
		final PersistentContext s = this.findPersistentContext(setting);
		return (s != null ? Integer.parseInt(s.value) : defaultValue);
	}


	@Override
	public long getLongValue(final String key) {
		final PersistentContext s = this.findPersistentContext(key);
		return (s == null ? 0 : Long.parseLong(s.value));
	}

	// ==========================================================================
	// ReporterCheckIn
	// ==========================================================================

	private static String reporterCheckInTable() {
		// An inner join drops check-ins whose subscriber row is missing; the network join is left,
		// so subscribers without a network still match.
		return "reporter_check_in" +
				" " + JoinClauses.innerJoin("reporter_check_in", "mobile_subscriber_id",
						"mobile_subscriber", "id") +
				" " + JoinClauses.leftJoin("mobile_subscriber", "mobile_network_id", "mobile_network", "id");
	}

	private List<String> reporterCheckInColumns() {
		// Check-in columns use the usage-stats mapping, and subscriber and network columns the
		// same mappings readMobileSubscriber uses.
		final List<String> cols = new ArrayList<String>();
		JoinClauses.addAliasedColumns(cols, "reporter_check_in", this.databaseHelper.getUsageStatsMapping().getColumns());
		JoinClauses.addAliasedColumns(cols, "mobile_subscriber", this.databaseHelper.getMobileSubscriberMapping().getColumns());
		JoinClauses.addAliasedColumns(cols, "mobile_network", this.databaseHelper.getPlanConfigMapping().getColumns());
		return cols;
	}

	private ReporterCheckIn readReporterCheckIn(final Cursor c) {
		final ReporterCheckIn checkIn = new ReporterCheckIn();
		this.databaseHelper.getUsageStatsMapping().fromCursor(checkIn, c, true);

		final int mobileSubscriberId = c.getInt(c.getColumnIndex("reporter_check_in_mobile_subscriber_id"));
		// The subscriber is read from the joined columns, which the inner join guarantees are
		// present.
		checkIn.mobileSubscriber = this.readMobileSubscriber(c);
		// status and reason are stored as enum names and decoded with valueOf; an unknown name
		// throws and ends the caller's loop.
		checkIn.status = CheckInStatus.valueOf(c.getString(c.getColumnIndex("reporter_check_in_status")));
		checkIn.reason = CheckInReason.valueOf(c.getString(c.getColumnIndex("reporter_check_in_reason")));

		checkIn.timestamp = new Date(c.getLong(c.getColumnIndex("reporter_check_in_timestamp")));

		final int responseTimestampColIndex = c.getColumnIndex("reporter_check_in_response_timestamp");
		if (!c.isNull(responseTimestampColIndex)) {
			checkIn.responseTimestamp = new Date(c.getLong(responseTimestampColIndex));
		}
		return checkIn;
	}

	private ContentValues toReporterCheckInValues(final ReporterCheckIn checkIn) {
		// mobileSubscriber, status, reason and timestamp are dereferenced and so required; the
		// response time is written only when set.
		final ContentValues values = this.databaseHelper.getUsageStatsMapping().toContentValues(checkIn);
		values.put("mobile_subscriber_id", checkIn.mobileSubscriber.id);
		values.put("status", checkIn.status.name());
		values.put("reason", checkIn.reason.name());
		values.put("timestamp", checkIn.timestamp.getTime());
		if (checkIn.responseTimestamp != null) {
			values.put("response_timestamp", checkIn.responseTimestamp.getTime());
		}
		return values;
	}

	@Override
	public boolean removeHandle(final CheckInReason reason) {
		final ReporterCheckIn checkIn = new ReporterCheckIn();
		checkIn.mobileSubscriber = this.appContext.getState();
		checkIn.osVersion = AppUtils.getOsVersion();
		checkIn.reason = reason;
		return this.insertCheckIn(checkIn);
	}

	@Override
	public boolean containsHandle(final CheckInReason reason) {
		final ReporterCheckIn checkIn = new ReporterCheckIn();
		checkIn.mobileSubscriber = this.appContext.getState();
		checkIn.osVersion = AppUtils.getOsVersion();
		checkIn.reason = reason;
		return this.saveCheckIn(checkIn);
	}

	/**
	 * Saves the given checkIn unless its reason equals the last saved reason.
	 * @param checkIn checkIn to save.
	 *
	 * @return true if save checkIn successfully
	 */
	private boolean saveCheckIn(final ReporterCheckIn checkIn) {
		// The last saved reason lives in persistent_context under last_uap_checkin_reason and
		// changes only after a successful insert. Example: reasons A, A, B in turn insert the
		// first and third check-ins only.
		boolean succeed = false;
		try {
			final PersistentContext context = this.findPersistentContext("last_uap_checkin_reason");
			String lastReason = null;
			if (context != null) {
				lastReason = context.value;
			}

			// With no stored reason the check-in is inserted unconditionally.
			if (TextUtils.isEmpty(lastReason)) {
				succeed = this.insertCheckIn(checkIn);
			} else if (!checkIn.reason.toString().equals(lastReason)) {
				succeed = this.insertCheckIn(checkIn);
			}

			if (succeed) {
				this.setValue("last_uap_checkin_reason", checkIn.reason.toString());
			}
		} catch (final Exception ex) {
			// No logging.
		}
		return succeed;
	}

	/**
	 * Insert a ReporterCheckIn into database.
	 * @param checkIn check-in to insert
	 * @return true if inserted a ReporterCheckIn successfully.
	 */
	private boolean insertCheckIn(final ReporterCheckIn checkIn) {
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		// Any id above -1 is a successful insert and is stored on the check-in.
		final long id = db.insert("reporter_check_in", null, this.toReporterCheckInValues(checkIn));

		if (id > -1) {
			checkIn.id = (int) id;
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean removeRecord(final ReporterCheckIn checkIn) {
		return this.databaseHelper.getWritableDatabase()
				.update("reporter_check_in", this.toReporterCheckInValues(checkIn),
					"id = ?", new String[] { String.valueOf(checkIn.id) }) > -1;
	}


	@Override
	public List<ReporterCheckIn> getRecords() {
		Cursor c = null;
		final List<ReporterCheckIn> items = new ArrayList<ReporterCheckIn>();

		try {
			final List<String> cols = this.reporterCheckInColumns();
			c = this.databaseHelper.getWritableDatabase().query(SqliteStore.reporterCheckInTable(),
				cols.toArray(new String[cols.size()]),
				"status = ?",
				new String[] { CheckInStatus.Pending.name() },
				null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final ReporterCheckIn job = this.readReporterCheckIn(c);
					items.add(job);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}


	@Override
	public List<ReporterCheckIn> getHistory() {
		Cursor c = null;
		final List<ReporterCheckIn> items = new ArrayList<ReporterCheckIn>();

		try {
			final List<String> cols = this.reporterCheckInColumns();
			c = this.databaseHelper.getWritableDatabase().query(SqliteStore.reporterCheckInTable(),
				cols.toArray(new String[cols.size()]),
				"status = ?",
				new String[] { CheckInStatus.Sending.name() },
				null, null, null);

			// Populate results
			if (c.moveToFirst()) {
				do {
					final ReporterCheckIn job = this.readReporterCheckIn(c);
					items.add(job);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}


	@Override
	public CheckInReason getHandle() {
		Cursor c = null;
		CheckInReason ans = null;
		try {
			final String[] searchReason = {CheckInReason.PhoenixAppStatsAttribution.name(),
					CheckInReason.PrePhoenixAppStatsAttribution.name()
				};
			c = this.databaseHelper.getWritableDatabase().query(SqliteStore.reporterCheckInTable(),
				new String[] { "reason" },
				"reason = ? OR reason = ?",
				searchReason, null, null, "timestamp DESC", String.valueOf(1));
			if (c.moveToFirst()) {
				final String r = c.getString(c.getColumnIndex("reason"));
				ans = CheckInReason.valueOf(r);
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return ans;
	}

	// ==========================================================================
	// ScreenSession
	// ==========================================================================

	private ScreenSession readScreenSession(final Cursor c) {
		// start and end times are stored as epoch milliseconds; null columns read as 0, the epoch.
		final ScreenSession session = new ScreenSession();
		this.databaseHelper.getSessionMapping().fromCursor(session, c, true);

		final long startTime = c.getLong(c.getColumnIndex("screen_session_start_time"));
		session.startTime = new Date(startTime);

		final long endTime = c.getLong(c.getColumnIndex("screen_session_end_time"));
		session.endTime = new Date(endTime);
		return session;
	}

	private ContentValues toScreenSessionValues(final ScreenSession session) {
		// startTime and endTime are dereferenced and so required.
		final ContentValues values = this.databaseHelper.getSessionMapping().toContentValues(session);
		values.put("start_time", session.startTime.getTime());
		values.put("end_time", session.endTime.getTime());
		return values;
	}

	@Override
	public boolean removeEvent(final ScreenSession session) {
		final long id = this.databaseHelper.getWritableDatabase().insert("screen_session", null, this.toScreenSessionValues(session));
		if (id > -1) {
			session.sessionId = (int) id;
			return true;
		} else {
			return false;
		}
	}


	@Override
	public boolean containsEvent(final ScreenSession session) {
		return this.databaseHelper.getWritableDatabase()
				.update("screen_session", this.toScreenSessionValues(session),
					"id = ?",
					new String[] { String.valueOf(session.sessionId) }) > -1;
	}

	@Override
	public List<ScreenSession> getEventsSince(final long timestamp) {
		Cursor c = null;
		final List<ScreenSession> sessions = new ArrayList<ScreenSession>();

		// Get the sessions starting at or after the timestamp
		try {
			final List<String> cols = new ArrayList<String>();
			JoinClauses.addAliasedColumns(cols, "screen_session", this.databaseHelper.getSessionMapping().getColumns());
			c = this.databaseHelper.getReadableDatabase().query("screen_session", cols.toArray(new String[cols.size()]),
				"screen_session.start_time >= ? ",
				new String[] { String.valueOf(timestamp) }, null, null, null);
			if (c.moveToFirst()) {
				do {
					final ScreenSession session = this.readScreenSession(c);
					sessions.add(session);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return sessions;
	}

	@Override
	public boolean removeWindow(final UsageStat item) {
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		final ContentValues values = this.databaseHelper.getWifiMapping().toContentValues(item);
		if (item.appVersion != null) {
			values.put("app_version_id", item.appVersion.id);
		}
		if (item.planConfig != null) {
			values.put("plan_config_id", item.planConfig.id);
		}
		values.put("start_time",  item.startTime.getTime());
		values.put("end_time", item.endTime.getTime());
		values.put("last_time_used", item.lastTimeUsed.getTime());
		values.put("interval_type", item.intervalType.ordinal());
		final long id = db.insert("usage_stat", null, values);
		if (id > -1) {
			item.usageStatId = (int) id;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public List<UsageStat> getWindowsInRange(final long fromTs, final long toTs) {
		Cursor c = null;
		List<UsageStat> items = new ArrayList<UsageStat>();
		try {
			// Example: toTs 100000000 rounds down to 86400000, so stats ending later on that UTC
			// day fall outside the range.
			final long start = fromTs - (fromTs % 86400000L);
			final long end = toTs - (toTs % 86400000L);
			final SparseArray<PlanConfig> optionCache = new SparseArray<PlanConfig>();
			final SparseArray<AppVersion2> appVersionCache = new SparseArray<AppVersion2>();

			final String domesticPlan = "(SELECT p2.id FROM plan_config p2 " +
					"LEFT JOIN mobile_subscriber s2 ON p2.mobile_subscriber_id = s2.id " +
					"WHERE s2.id = s.id AND p2.is_roaming = 0 AND " +
					"p2.plan_mode_type = 'Mobile') ";

			// The inner join on app_version drops stats without a stored version; the left joins
			// let stats without a plan or subscriber through, and their domestic_plan_id is then
			// null.
			final String sql = "SELECT " +
				"us.start_time AS usage_stat_start_time, " +
				"us.end_time AS usage_stat_end_time, " +
				"us.last_time_used AS usage_stat_last_time_used, " +
				"us.time_in_foreground AS usage_stat_time_in_foreground, " +
				"us.plan_config_id AS usage_stat_plan_config_id, " +
				"us.app_version_id AS usage_stat_app_version_id, " +
				"us.interval_type AS usage_stat_interval_type, " +
				"us.launch_count AS usage_stat_launch_count, " +
				"us.last_event AS usage_stat_last_event, " +
				domesticPlan + "as domestic_plan_id " +
				"FROM usage_stat AS us " +
				"LEFT JOIN plan_config AS pc ON us.plan_config_id=pc.id " +
				"INNER JOIN app_version AS av ON us.app_version_id=av.id " +
				"LEFT JOIN mobile_subscriber AS s ON s.id = pc.mobile_subscriber_id " +
				"WHERE us.end_time >= " + start + " AND us.end_time < " + end + " " +
				"ORDER BY us.start_time";

			final SQLiteDatabase db = this.databaseHelper.getReadableDatabase();
			c = db.rawQuery(sql, null);
			if (c.moveToFirst()) {
				final int startTimeColIndex = c.getColumnIndex("usage_stat_start_time");
				final int endTimeColIndex = c.getColumnIndex("usage_stat_end_time");
				final int lastTimeUsedColIndex = c.getColumnIndex("usage_stat_last_time_used");
				final int timeInForegroundColIndex = c.getColumnIndex("usage_stat_time_in_foreground");
				final int appVersionIdColIndex = c.getColumnIndex("usage_stat_app_version_id");
				final int intervalTypeColIndex = c.getColumnIndex("usage_stat_interval_type");
				final int launchCountColIndex = c.getColumnIndex("usage_stat_launch_count");
				final int lastEventColIndex = c.getColumnIndex("usage_stat_last_event");
				final int domesticPlanIdColIndex = c.getColumnIndex("domestic_plan_id");

				do {
					final UsageStat usageStat = new UsageStat();
					usageStat.startTime = new Date(c.getLong(startTimeColIndex));
					usageStat.endTime = new Date(c.getLong(endTimeColIndex));
					usageStat.lastTimeUsed = new Date(c.getLong(lastTimeUsedColIndex));
					usageStat.timeInForeground = c.getLong(timeInForegroundColIndex);
					// interval_type is an ordinal indexing ReportInterval.values(), matching
					// removeWindow.
					usageStat.intervalType = ReportInterval.values()[c.getInt(intervalTypeColIndex)];
					usageStat.launchCount = c.getInt(launchCountColIndex);
					usageStat.lastEvent = c.getInt(lastEventColIndex);

					if (!c.isNull(domesticPlanIdColIndex)) {
						// Both caches are filled on first sight of an id; a failed lookup caches
						// null and is retried on the next row with that id.
						if (optionCache.get(c.getInt(domesticPlanIdColIndex)) == null) {
							final PlanConfig option = this.findPlanConfig(c.getInt(domesticPlanIdColIndex));
							optionCache.append(c.getInt(domesticPlanIdColIndex), option);
						}
						usageStat.planConfig = optionCache.get(c.getInt(domesticPlanIdColIndex));
					}

					if (!c.isNull(appVersionIdColIndex)) {
						if (appVersionCache.get(c.getInt(appVersionIdColIndex)) == null) {
							appVersionCache.append(c.getInt(appVersionIdColIndex), this.findAppVersion(c.getInt(appVersionIdColIndex)));
						}
						usageStat.appVersion = appVersionCache.get(c.getInt(appVersionIdColIndex));
					}

					items.add(usageStat);
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			items = new ArrayList<UsageStat>();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return items;
	}

	/**
	 * @param item SdkApp to add
	 * @return true if added, false otherwise
	 */
	@Override
	public boolean removeTask(final SdkApp item) {
		// Inserts an sdk_app row from the event mapping plus the optional version id; an id above
		// -1 is stored in sdkAppId.
		final SQLiteDatabase db = this.databaseHelper.getWritableDatabase();
		final ContentValues values = this.databaseHelper.getEventMapping().toContentValues(item);
		if (item.appVersion != null) {
			values.put("app_version_id", item.appVersion.id);
		}
		final long id = db.insert("sdk_app", null, values);
		if (id > -1) {
			item.sdkAppId = (int) id;
			return true;
		} else {
			return false;
		}
	}

	/**
	 * @param c cursor to read SdkApp from
	 * @return fully populated SdkApp object
	 */
	private SdkApp readSdkApp(final Cursor c) {
		// Each row loads its version with a separate findAppVersion query.
		final SdkApp updater = new SdkApp();
		this.databaseHelper.getEventMapping().fromCursor(updater, c, true);

		final int appVersionIdColIndex = c.getColumnIndex("sdk_app_app_version_id");

		if (!c.isNull(appVersionIdColIndex)) {
			updater.appVersion = this.findAppVersion(c.getInt(appVersionIdColIndex));
		}
		return updater;
	}

	@Override
	public List<SdkApp> getTasks() {
		Cursor c = null;
		final List<SdkApp> updaters = new ArrayList<SdkApp>();
		try {
			final List<String> cols = new ArrayList<String>();
			JoinClauses.addAliasedColumns(cols, "sdk_app", this.databaseHelper.getEventMapping().getColumns());
			c = this.databaseHelper.getReadableDatabase()
					.query("sdk_app", cols.toArray(new String[cols.size()]),
						null, null, null, null, null);

			if (c.moveToFirst()) {
				do {
					final SdkApp updater = this.readSdkApp(c);
					// Rows whose version could not be loaded, because the id is null, non-positive
					// or missing, are left out of the result.
					if (updater.appVersion != null) {
						updaters.add(updater);
					}
				} while (c.moveToNext());
			}
		} catch (final Exception ex) {
			// No logging.
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return updaters;
	}

	@Override
	public void flushPendingTasks() {
		// Deletes every sdk_app row, with no condition.
		this.databaseHelper.getWritableDatabase().execSQL("delete from sdk_app");
	}

	private static String joinPlanConfigIds(final List<PlanConfig> queryOptions) {
		// Collects the plan ids and joins them with commas through StringUtils.join for the IN
		// list in queryFiltered.
		final List<Integer> ids = new ArrayList<Integer>();
		for (final PlanConfig option : queryOptions) {
			ids.add(option.id);
		}
		return StringUtils.join(ids, ",");
	}

	private static String joinEventTypeOrdinals(final List<EventType> eventsType) {
		// Collects the event type ordinals and joins them with commas for the IN list in
		// buildInstallationEventQuery.
		final List<Integer> ordinals = new ArrayList<Integer>();
		for (final EventType type : eventsType) {
			ordinals.add(type.ordinal());
		}
		return StringUtils.join(ordinals, ",");
	}

	private static boolean hasPublicWifiPlan(final List<PlanConfig> options) {
		// True when any option is a Wifi plan that is not roaming; the loop stops at the first
		// match.
		boolean result = false;
		for (final PlanConfig option : options) {
			if (option.planMode == PlanMode.Wifi && !option.roaming) {
				result = true;
				break;
			}
		}

		return result;
	}
}
