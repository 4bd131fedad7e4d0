/*
 * Stores and queries game history in a local SQLite database: a game row is inserted as a
 * placeholder, hands are attached to its ID, and updateGame later fills in players, scores,
 * result, ratings and time. Each statistics method builds SQL limited to completed games (Result
 * != 0) of player ID 1 within an inclusive DateTime range, optionally narrowed to one opponent,
 * and reads a single number through queryForInt. All instances share one helper and one writable
 * database held statically in DatabaseHelper, so open must run before any other call.
 */
package com.telvorix.ginrummyandroid;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.telvorix.androidgamesdk.Constants;
import com.telvorix.ginrummyandroid.activities.AvatarData;
import com.telvorix.ginrummyandroid.activities.GameSettings;

import java.util.ArrayList;

public class AndroidData {

	/**
	 * Counts open calls minus close calls across all instances; both methods change it under the
	 * class lock.
	 */
	private static Integer openCount = 0;
	public AndroidData(Context context){
		this.context = context;

	}

    public void close(){
        synchronized(AndroidData.class){
            --openCount;
        }
    }

    /**
     * Inserts a game row with only Result 0, which keeps it out of every completed-game statistic
     * until updateGame sets a result; returns the new row ID for insertHand and updateGame, or 0
     * if the insert throws.
     */
    public long insertGame ( ){
		ContentValues cv = new ContentValues();
		cv.put("Result", 0);
		long returnVal = 0;
		try{
            returnVal = database.insert("GameTable", null, cv);
        }catch (Exception e){
        }
        return returnVal;
	}

	/**
	 * Expects exactly {gameId as Long, playerScore, opponentScore, result, handNumber as Integer};
	 * any other length is ignored, and a wrongly boxed value throws ClassCastException before the
	 * try is reached. Insert failures are swallowed.
	 */
	public void insertHand (Object[] objs){
		if(objs.length == 5){
            long gameId = (Long) objs[0];
            int playerScore = (Integer)objs[1];
            int opponentScore = (Integer)objs[2];
            int gameResult = (Integer)objs[3];
            int handNumber = (Integer)objs[4];

            ContentValues cv = new ContentValues();
            cv.put("GameID", gameId);
            cv.put("HandNumber", handNumber);
            cv.put("PlayerScore", playerScore);
            cv.put("OpponentScore", opponentScore);
            cv.put("Result", gameResult);


            try{
                database.insert("HandTable", null, cv);
            }catch (Exception e){
            }
        }
	}

	/**
	 * Denominator for countHandsWon: all hands whose game is completed and belongs to player 1 in
	 * the range; opponentID -1 means every opponent.
	 */
	private int countHandsInRange(long startRange, long endRange, int opponentID){
        String rawQuery = "select count(HandID) from HandTable as H, GameTable as G where G.GameID = H.GameID and G.Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
        if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
        return queryForInt(rawQuery);
	}

    /**
     * Takes ten values in fixed order (gameID as Long, match type, player name, opponent name, two
     * final scores, result, two ratings, dateTime as Long); any other count returns 0 without
     * touching the database. Returns the number of rows updated, normally 1 for an existing
     * GameID.
     */
    public long updateGame( Object... objs) {
        long returnVal = 0;
        if(objs.length == 10){
            long gameID = (Long) objs[0];
            int gameType = (Integer)objs[1];
            String playerName = (String)objs[2];
            String opponentName = (String)objs[3];
            int playerFinalScore = (Integer)objs[4];
            int opponentFinalScore = (Integer)objs[5];
            int gameResult = (Integer)objs[6];
            int playerRating = (Integer)objs[7];
            int opponentRating = (Integer)objs[8];
            long dateTime = (Long)objs[9];

            // Only match type 3 stores a looked-up player; getPlayerId never returns 1, so such
            // games fall outside every statistic here, since all of them filter on PlayerID = 1.
            int playerID = 1;
            if(gameType == 3)
                playerID = getPlayerId(playerName);

            // An opponent name with no matching row is stored as ID 0.
            int opponentID = getPlayerId(opponentName);

            ContentValues cv = new ContentValues();
            cv.put("MatchType", gameType);
            cv.put("PlayerID", playerID);
            cv.put("OpponentID", opponentID);
            cv.put("PlayerFinalScore", playerFinalScore);
            cv.put("OpponentFinalScore", opponentFinalScore);
            cv.put("Result", gameResult);
            cv.put("PlayerRating", playerRating);
            cv.put("OpponentRating", opponentRating);
            cv.put("DateTime", dateTime);

            try{
                returnVal = database.update("GameTable", cv, "GameID = " + Long.toString(gameID), null);
            }catch (Exception e){
                if(Constants.DEBUG)Log.d("AndroidData", "Error updating game.", e);
                // In debug builds the failure is rethrown instead of being reported as 0.
                if(Constants.DEBUG)throw new RuntimeException(e);
                // A failed update reports no rows
                returnVal = 0;
            }
        }

		return returnVal;
	}

	/**
	 * Both range bounds are inclusive; with opponentID -1 no opponent filter is appended, so all
	 * opponents are counted.
	 */
	public int countCompletedGames(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
        if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	/**
	 * Same filters as countCompletedGames plus a MatchType value; the Type0 and Type2 variants
	 * differ only in that value.
	 */
	public int countCompletedType1Games(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where MatchType = 1 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
        if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int countCompletedType0Games(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where MatchType = 0 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int countCompletedType2Games(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where MatchType = 2 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	/**
	 * Result 1 marks a win; the Type variants below add a MatchType filter in the same way.
	 */
	public int countWins(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where Result = 1 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int countType1Wins(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where MatchType = 1 and Result = 1 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int countType0Wins(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where MatchType = 0 and Result = 1 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int countType2Wins(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT count(GameID) from GameTable where MatchType = 2 and Result = 1 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	/**
	 * The rating queries take no opponent filter, only the range.
	 */
	public int maxRating(long startRange, long endRange){
		return queryForInt("SELECT max(PlayerRating) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange);
	}

	public int minRating(long startRange, long endRange){
		return queryForInt("SELECT min(PlayerRating) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange);
	}

	/**
	 * SQLite avg yields a real value that queryForInt reads with getInt, so the fraction is
	 * dropped.
	 */
	public int avgRating(long startRange, long endRange) {
		return queryForInt("SELECT avg(PlayerRating) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange);
	}

	/**
	 * Averages the rating over all completed games of player 1, raises it to at least 301, then
	 * returns the rating of the newest such game (highest GameID) at or above that bound. Example:
	 * averages of 280 and 350 give bounds 301 and 350; if no game reaches the bound, the result is
	 * 0.
	 */
	public int currentRating() {
		int avgRating = queryForInt("SELECT avg(PlayerRating) from GameTable where Result != 0 and playerID = 1");
		int compareRating = Math.max(avgRating, 301);
		return queryForInt("SELECT PlayerRating from GameTable where Result != 0 and playerID = 1 and PlayerRating >= " + compareRating + " ORDER BY GameID DESC LIMIT 1");

	}

	public int maxScore(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT max(PlayerFinalScore) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	/**
	 * Completed games are counted first so an empty range returns 0 without dividing; the ratio is
	 * truncated, e.g. 3 wins of 8 games gives 37.5 and returns 37. The Type variants work the same
	 * way.
	 */
	public int winPercent(long startRange, long endRange, int opponentID){
		float total = (float)countCompletedGames(startRange, endRange, opponentID);
		if (total == 0) return 0;
		float wins = (float)countWins(startRange, endRange, opponentID);
		return (int)((wins / total) * 100);
	}

	public int winPercentType0(long startRange, long endRange, int opponentID){
		float total = (float)countCompletedType0Games(startRange, endRange, opponentID);
		if (total == 0) return 0;
		float wins = (float)countType0Wins(startRange, endRange, opponentID);
		return (int)((wins / total) * 100);
	}

	public int winPercentType1(long startRange, long endRange, int opponentID){
		float total = (float)countCompletedType1Games(startRange, endRange, opponentID);
		if (total == 0) return 0;
		float wins = (float)countType1Wins(startRange, endRange, opponentID);
		return (int)((wins / total) * 100);
	}

	public int winPercentType2(long startRange, long endRange, int opponentID){
		float total = (float)countCompletedType2Games(startRange, endRange, opponentID);
		if (total == 0) return 0;
		float wins = (float)countType2Wins(startRange, endRange, opponentID);
		return (int)((wins / total) * 100);
	}

	public int avgScore(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT avg(PlayerFinalScore) from GameTable where Result != 0 and playerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int avgType1Score(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT avg(PlayerFinalScore) from GameTable where MatchType = 1 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int avgType0Score(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT avg(PlayerFinalScore) from GameTable where MatchType = 0 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int avgType2Score(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT avg(PlayerFinalScore) from GameTable where MatchType = 2 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int maxType0Score(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT max(PlayerFinalScore) from GameTable where MatchType = 0 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	public int maxType2Score(long startRange, long endRange, int opponentID){
		String rawQuery = "SELECT max(PlayerFinalScore) from GameTable where MatchType = 2 and Result != 0 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}

	/**
	 * Looks up a non-local player by exact name; ID 1 is excluded, so the local player's name
	 * never matches, and 0 is returned when no row matches. With several rows of that name the
	 * first one the cursor returns wins.
	 */
	public int getPlayerId(String playerName) {
		int playerId = 0;
		// The name is bound as an argument so quotes in it cannot alter the query
		Cursor cursor = database.query("PlayerTable", new String[]{"PlayerID"}, "PlayerName = ? and PlayerID != 1", new String[]{String.valueOf(playerName)}, null, null, null);
		try{
			if (cursor.moveToFirst()){
				playerId = cursor.getInt(0);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(cursor != null)cursor.close();
		}
		return playerId;
	}

	/**
	 * handResult selects which hand Result value is counted. As a percentage the count is divided
	 * by all hands of the same games, e.g. 5 of 12 hands gives 41.66 and returns 41; with no hands
	 * in range it returns 0.
	 */
	public int countHandsWon(long startRange, long endRange, int handResult, boolean reportAsPercentage, int opponentID) {
		int handsWon = 0;
		int handsInRange = 0;
		String rawQuery = "select count(HandID) from HandTable as H, GameTable as G where G.GameID = H.GameID and G.Result != 0 and H.Result = " + handResult + " and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		handsWon = queryForInt(rawQuery);

		if(reportAsPercentage){
			handsInRange = countHandsInRange(startRange, endRange, opponentID);
			if (handsInRange > 0) return (int)(((float)handsWon / (float)handsInRange) * 100);
			else return 0;
		}else{
			return handsWon;
		}
	}

	/**
	 * Runs a query and returns column 0 of its first row; returns 0 if there is no row or anything
	 * throws, so callers cannot tell an empty result from an error. The cursor is closed in every
	 * case.
	 */
	private int queryForInt(String rawQuery){
		Cursor c = null;
		int returnValue = 0;
		try{
			c = database.rawQuery(rawQuery, null);
			if(c.moveToFirst())
				returnValue = c.getInt(0);
			}catch(Exception e){
		}finally{
			if(c != null)c.close();
		}
		return returnValue;
	}

	/**
	 * Returns the IDs of every player row except the local player 1, in cursor order; on an error
	 * it returns whatever was collected before it, possibly nothing.
	 */
	public ArrayList<Integer> getOpponentIds() {
		ArrayList<Integer> returnList = new ArrayList<Integer>();
		Cursor cursor = null;
		try{
			cursor = database.query("PlayerTable", new String[]{"PlayerID"}, "PlayerID != 1", null, null, null, null);
			while (cursor.moveToNext()){
                returnList.add(cursor.getInt(0));
            }
		}catch(Exception e){
		}finally{
			if(cursor != null)cursor.close();
		}
		
		return returnList;
	}

	/**
	 * Reads the same rows as getOpponentIds, but returns their names.
	 */
	public ArrayList<String> getOpponentNames() {
		ArrayList<String> returnList = new ArrayList<String>();
		Cursor cursor = null;
		try{
			cursor = database.query("PlayerTable", new String[]{"PlayerName"}, "PlayerID != 1", null, null, null, null);
			while (cursor.moveToNext()){
                returnList.add(cursor.getString(0));
            }
		}catch(Exception e){
		}finally{
			if(cursor != null)cursor.close();
		}
		
		return returnList;
	}

	/**
	* Creates the database tables on the first run and fills them with initial values; an upgrade from version 1 refreshes the avatar players.
	*/
	private static class DatabaseHelper extends SQLiteOpenHelper{

		/**
		 * Needed by onCreate and onUpgrade to build avatar data.
		 */
		private final Context context;

		/**
		 * One helper per process; the first context passed is kept, and open supplies the
		 * application context.
		 */
		private static DatabaseHelper instance;
		/**
		 * The first database obtained is cached here and handed to every caller.
		 */
		private static SQLiteDatabase writableDatabase;

		private static final String DATABASE_NAME = "gamedata.db";
		/**
		 * Raising this runs onUpgrade on existing installs, with their stored version as
		 * oldVersion.
		 */
		private static final int DATABASE_VERSION = 2;

		public static DatabaseHelper getInstance(Context context) {
			synchronized(DatabaseHelper.class){
				if(instance == null){
					instance = new DatabaseHelper(context);
				}
			}
			return instance;
		}

		private DatabaseHelper(Context context){
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
				// Runs when the database file is first created; builds three tables linked by
				// GameID and seeds the players.
				String createPlayerTable = "Create TABLE PlayerTable(" +
				"PlayerID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"PlayerName TEXT, " +
				"PlayerType INTEGER, " +
				"PlayerLevel INTEGER, " +
                "PlayerStyle TEXT, " +
                "PlayerDescription TEXT, " +
				"PlayerRating INTEGER)";

				db.execSQL(createPlayerTable);

				String createGameTable = "Create TABLE GameTable(" +
				"GameID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"MatchType INTEGER, " +
				"PlayerID INTEGER, " +
				"OpponentID INTEGER, " +
				"PlayerFinalScore INTEGER, " +
				"OpponentFinalScore INTEGER, " +
				"Result INTEGER, " +
				"PlayerRating INTEGER, " +
				"OpponentRating INTEGER, " +
				"DateTime INTEGER)";

				db.execSQL(createGameTable);

				String createHandTable = "Create TABLE HandTable(" +
				"HandID INTEGER PRIMARY KEY AUTOINCREMENT, " +
				"GameID INTEGER, " +
				"HandNumber INTEGER, " +
				"PlayerScore INTEGER, " +
				"OpponentScore INTEGER, " +
				"Result INTEGER)";

				db.execSQL(createHandTable);

				// The local player is inserted with explicit ID 1, which every statistic query
				// filters on; AUTOINCREMENT then gives the six avatars IDs 2 to 7, with levels 1
				// to 6.
				ContentValues cv = new ContentValues();
				cv.put("PlayerID", 1);
				cv.put("PlayerName", "Player");
				cv.put("PlayerType", 1);
				db.insert("PlayerTable", null, cv);
				for (int i = 0; i < 6; i++) {
					// cv is reused, so it is cleared on each pass to drop the previous values,
					// including the explicit PlayerID.
					cv.clear();
					AvatarData ad = AvatarData.create(i, context);
					cv.put("PlayerName", ad.name);
					cv.put("PlayerType", 2);
					cv.put("PlayerLevel", i + 1);
					cv.put("PlayerStyle", ad.style);
					cv.put("PlayerRating", ad.rating);
					db.insert("PlayerTable", null, cv);
				}
		}
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Only an upgrade from version 1 does any work; any other oldVersion leaves the data
			// unchanged.
			switch (oldVersion){
				case 1:
					ContentValues cv = new ContentValues();
					for (int i = 0; i < 6; i++) {
						cv.clear();
						AvatarData ad = AvatarData.create(i, context);
						cv.put("PlayerName", ad.name);
						cv.put("PlayerType", 2);
						cv.put("PlayerLevel", i + 1);
						cv.put("PlayerStyle", ad.style);
						cv.put("PlayerRating", ad.rating);
						// Avatar 0 is added as a new row; the others are updated where a row
						// already has the same name, so a name absent from version 1 data updates
						// nothing.
						if(i == 0)
							db.insert("PlayerTable", null, cv);
						else
							db.update("PlayerTable", cv, "PlayerName = ?", new String[]{ad.name});
					}
			}
		}

		@Override
		public synchronized SQLiteDatabase getWritableDatabase(){
			// Caches the first database opened; later calls return that object without asking
			// SQLiteOpenHelper again.
			if(writableDatabase == null){
				synchronized (DatabaseHelper.class){
					writableDatabase = super.getWritableDatabase();
				}
			}
			return writableDatabase;
		}
	}

	/**
	 * Unlike the other max score methods, only won games (Result = 1) count here.
	 */
	public int maxType1Score(long startRange, long endRange, int opponentID) {
		String rawQuery = "SELECT max(PlayerFinalScore) from GameTable where MatchType = 1 and Result = 1 and PlayerID = 1 and DateTime >= " + startRange + " and DateTime <= " + endRange;
		if(opponentID != -1)
            rawQuery += " and OpponentID = " + opponentID;
		return queryForInt(rawQuery);
	}
	
	//----------------------------------------- Non-Public Fields -------------------------------//
	
	private SQLiteDatabase database;
	/**
	 * Set by open; database stays null until then, so calls made before open fail.
	 */
	private DatabaseHelper dbHelper;
	/**
	 * Kept from the constructor; open uses its application context and resetGames passes it to
	 * GameSettings.
	 */
	private final Context context;
	
	//-------------------------------------------------------------------------------------------//

	/**
	* Resets all dynamic information in the database to its starting value.
	*/
	public void resetGames() {
		// Removes every game and hand but keeps the player rows, then sets the stored rating back
		// to 300; the first exception skips the remaining steps.
		try{
			database.delete("GameTable", null, null);
			database.delete("HandTable", null, null);
			GameSettings.setPlayerRating(context, 300);
		}catch (Exception e){
		}
	}

	/**
	 * Renames the local player row and returns the given name whether or not the update succeeded.
	 */
	public String setPlayerName(String customName) {
		try {
			ContentValues cv = new ContentValues();
			cv.put("PlayerName", customName);
			database.update("PlayerTable", cv, "PlayerID = 1", null);
		}catch (Exception e){
		}
		return customName;
	}

	/**
	* Opens the database. Must be called before performing ANY operations.
	* @return boolean: True for success, false for failure.
	*/
	public boolean open(){
		// open and close share the class lock, so the counter changes atomically.
		synchronized(AndroidData.class){
			++openCount;
			try{
				// The application context goes to the shared helper rather than this caller's own
				// context.
				dbHelper = DatabaseHelper.getInstance(context.getApplicationContext());
				database = dbHelper.getWritableDatabase();
			}catch (Exception e){
				return false;
			}
			return true;
		}
	}

}
