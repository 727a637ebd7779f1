/*
 * Wraps Android SQLite access for a flashcard word list. Static helpers each open a DBWork on a
 * named database file, run one query or change, and close it again, while instance methods work on
 * the SQLiteDatabase held in sqldb after openDB. The main database is copied from the app's assets
 * when its file is missing, and DBH upgrades it by running SQL scripts from the assets. Helper
 * databases get their Words, translation and Tests tables built from templates and filled from the
 * main one. Most reads join Words to the translation table on Words._id = EngID, and static
 * getTable returns a cursor already at its first row, or null when the query throws, which callers
 * turn into a count of -1 meaning the table is missing.
 */
package com.mirobex.a1000words;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Build;
import android.util.Log;

import com.mirobex.flashcardcommon.DateHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Random;

public class DBWork {
    /**
     * Helper for the open file; openDB replaces it, and closeDB closes it, which also closes
     * sqldb.
     */
    DBH dbh;
    Context context;
    /**
     * Set only by openDB, so every instance method except copyDB and dbexist needs openDB to have
     * run first.
     */
    SQLiteDatabase sqldb;
    /**
     * Name of the database file, used both for its path in the app's database folder and for the
     * asset copied there; the constructor always overwrites this default.
     */
    String database_name=Prefs.DBMAIN;

   public DBWork(Context context, String database_name){
        this.context = context;
        this.database_name = database_name;
   }

    //Checks if the database has no tables besides the system one
    public static boolean isEmpty(Context context, String database_name) {
        // openDB first copies the asset when the file is missing, so the tables are counted on
        // that copy.
        DBWork db =new DBWork( context, database_name);
        db.openDB();
        String sql = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor cursor = db.sqldb.rawQuery(sql, null);
        // A result of 0 or 1 table rows counts as empty.
        boolean b = cursor.getCount() <= 1;
        cursor.close();
        db.closeDB();
        return b;
    }

    public static Cursor getTable( Context context, String db, String sql ) {
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        // The instance getTable catches SQLiteException and returns null; otherwise the cursor is
        // already at its first row, so callers read values without moving it.
        Cursor cursor = dbWork.getTable( sql );
        dbWork.closeDB();
        return cursor;
    }

    public static int getRecCount( Context context, String db, String sql ) {
        Cursor cursor = getTable( context, db, sql );
        // A null cursor means the query failed, for example on a table that does not exist, and -1
        // is returned; createTable and getCardsList rely on this to detect absent tables.
        if ( cursor != null ) try { return cursor.getCount(); } finally { cursor.close(); }
        return -1;
    }

    public static void dropTable(Context context, String db, String tname) {
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        // The name is placed into the statement text as given, so it must be a plain table name.
        dbWork.sqldb.execSQL(String.format("DROP TABLE %s", tname )  );
        dbWork.closeDB();
    }

    public static int wordsLearnt( Context context ){
        // Counts translation rows in the main database whose Skip column is 1, the same condition
        // listLearnt uses.
        String sql = String.format( " SELECT * FROM %s WHERE %s = %s ",
                    Prefs.tbtrans, "Skip", "1" );
       return getRecCount( context, Prefs.DBMAIN, sql);
    }

    public static int wordsLearntLang( Context context, String langcode  ){
        // The table name is built from the language code, so langcode de queries Trans_de.
        String sql = String.format( " SELECT * FROM %s WHERE %s = %s ",
                "Trans_" + langcode, "Skip", "1" );
        return getRecCount(context, Prefs.DBMAIN, sql );
    }

    public static int findWord(Context context, String word  ){
        // quotes inside the word are doubled to keep the SQL literal intact
        String escaped = word == null ? null : word.replace( "'", "''" );
        // For the word don't the statement ends in Word = 'don''t'; the _id of the first matching
        // row is returned, or -1 when none match.
        String sql = String.format( " SELECT * FROM %s WHERE %s = %s ",
                "Words", "Word", "'"+escaped+"'" );
        Cursor cursor = getTable( context, Prefs.DBMAIN, sql );
        try {
        if ( cursor.getCount() >0 ) {
             return  cursor.getInt( cursor.getColumnIndex( "_id" ) );
         } else {
            return -1;
        }
        } finally { cursor.close(); }
     }



    public static int findTranslation(Context context, int id  ){
        // Finds the translation row linked to a Words _id through EngID and returns that row's own
        // _id, not the EngID, or -1.
        String sql = String.format( " SELECT * FROM %s WHERE %s = %s ",
                Prefs.tbtrans, "EngID", id);
        Cursor cursor = getTable( context, Prefs.DBMAIN, sql );
        try {
        if ( cursor.getCount() >0 ) {
            return  cursor.getInt( cursor.getColumnIndex( "_id" ) );
        } else {
            return -1;
        }
        } finally { cursor.close(); }
    }

    // returns the list of fully learnt words
    public static ArrayList<Integer> listLearnt( Context context, String langcode ){
        ArrayList<Integer> wlist= new ArrayList<>();
        // Only EngID is selected, so column 0 holds the Words id.
        String sql = String.format(" SELECT %s FROM %s WHERE  %s = %s ", "EngID", "Trans_" + langcode, "Skip", "1" );
        Cursor cursor = getTable( context, Prefs.DBMAIN, sql );
         if ( cursor != null && cursor.getCount() != 0 ) {
            try {
                // A do-while fits because getTable already moved to the first row and the count
                // check above rules out an empty cursor.
                do {
                    wlist.add( cursor.getInt( 0 ) );
                } while ( cursor.moveToNext() );
            } finally {
                cursor.close();
            }
        }
        return wlist;
    }

    /**
     * Same as listLearnt, but takes the full table name and returns the ids as long values.
     */
    public static ArrayList<Long> listLearntL( Context context, String table  ){
        ArrayList<Long> wlist= new ArrayList<>();
        String sql = String.format(" SELECT %s FROM %s WHERE  %s = %s ", "EngID", table, "Skip", "1" );
        Cursor cursor = getTable( context, Prefs.DBMAIN, sql );
        if ( cursor != null && cursor.getCount() != 0 ) {
            try {
                do {
                    wlist.add( cursor.getLong( 0 ) );
                } while ( cursor.moveToNext() );
            } finally {
                cursor.close();
            }
        }
        return wlist;
    }

    public static int words2Repeat( Context context ){
        // Java's format counts plain %s markers apart from %1$s and %2$s, so the first two join
        // tbtrans and tbstats and the third plain %s takes the current date string; a word counts
        // when it is not skipped and its stats Date is earlier than now.
        String sql = String.format(
    "SELECT * FROM Words,  %s, %s WHERE Words._id = %1$s.EngID AND %1$s.Skip <> 1" +
    " AND Words._id = %2$s.EngID AND %2$s.Date < Datetime('%s') ", Prefs.tbtrans,
                    Prefs.tbstats,  DateHelper.getStringDate() );
        return getRecCount(context, Prefs.DBMAIN, sql);
    }

    public static int getRecDbhelp( Context context, String db ) {
        // Counts joined Words and translation rows in the given database; on a helper database
        // without those tables the result is -1.
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID" );
        return getRecCount( context, db, sql );
    }


    // returns number of new words
    public static int words2Learn( Context context ){
        Log.d(Prefs.LOGTAG, "words2Learn" );
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                  "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID");
        // Here the plain %s takes tbtrans and %2$s takes tbstats, so a new word is one that is not
        // skipped and has no row in the stats table yet.
        sql = sql + String.format( " AND %s.Skip = 0 AND Words._id NOT IN (SELECT %2$s.EngID FROM %2$s) ",
                Prefs.tbtrans, Prefs.tbstats  );
        return getRecCount( context, Prefs.DBMAIN, sql );
    }



    public static int countMyOwn( Context context ){
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID");
        // Own cards are rows whose Own column is 1; wordsMyOwn runs the same query but returns the
        // cursor instead of its count.
        sql = sql + String.format( " AND %s = %s", "Own", 1 );
        return getRecCount( context, Prefs.DBMAIN, sql );
    }

    public static Cursor wordsMyOwn( Context context ) {
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID");
        sql = sql + String.format( " AND %s = %s", "Own", 1 );
        // The cursor comes back already at its first row, or null if the query fails.
        return getTable(context,Prefs.DBMAIN,  sql);
    }

    public static int studiedFromRep( Context context ) {
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
             "Words", "Tests", "Words._id", "Tests._id");
            // The base string ends with a space, so the appended condition joins it; it keeps rows
            // whose Fail is not 1 and whose Stage is 30, read from the repeat database.
            sql = sql +"and Fail <> 1 and Stage = 30";
        return getRecCount( context, Prefs.dbrep, sql );
    }

    public static boolean skipped(Context context,  int id  ){
        String sql = String.format( " SELECT * FROM %s WHERE %s = %s ", Prefs.tbtrans, "EngID", id );
        Cursor cursor = getTable( context, Prefs.DBMAIN, sql );
        // getTable left the cursor on the first matching row, so that row's Skip decides, and any
        // value above 0 counts as skipped.
        return cursor.getInt(cursor.getColumnIndex("Skip")) > 0;

    }

    public static int getTestStats(Context context, String db,  int test, int result ){
        // The column is picked by number, so test 2 with result 1 counts rows where Test2 = 1.
        String sql = String.format( " SELECT * FROM %s WHERE %s = %s ", "Tests", "Test"+test, result);
        return getRecCount( context, db, sql );
    }

    public static  void deleteData(Context context,  String db, String table, String key, String val){
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        // The value is passed as a bound argument, while table and key go into the clause as text;
        // every matching row is deleted.
        dbWork.sqldb.delete(table, key +" = ?",new String[] { val });
        dbWork.closeDB();
    }

    public static String getRepeatTimeSql(Context context){
        // Returns the Date of the first row getTable yields with a Date after now; there is no
        // ORDER BY, so unlike getRepeatTime it need not be the earliest.
        String sql = String.format("SELECT * FROM %s WHERE Date > '%s'", Prefs.tbstats, DateHelper.getStringDate() );
        Cursor c = getTable( context, Prefs.DBMAIN, sql );
         if (c.getCount() > 0 ) return c.getString(c.getColumnIndex("Date"));
        return null;
        }

    public static  String getRepeatTime(Context context){
        String result = null;
        Cursor c = null;
        DBWork dbWork = new DBWork(context, Prefs.DBMAIN);
        dbWork.openDB();
        try{
        // Ordering by Date ascending makes the first row the earliest stats date still ahead of
        // now.
        c  = dbWork.sqldb.query( Prefs.tbstats,
               new String[]{ "Date" }, "Date > ?",
               new String[] {DateHelper.getStringDate() },null, null,"Date"  );
            // result stays null when no date lies ahead.
            if( c.getCount()> 0 )  { c.moveToFirst();  result  = c.getString(0); }
        }  catch ( SQLiteException ex) {
              // A failed query on a database with no tables other than the system one is taken as
              // an empty file, and it is filled by copying from assets.
              // The open database is closed before the file under it is replaced.
              if( isEmpty(context, Prefs.DBMAIN) ) { dbWork.closeDB(); dbWork.copyDB(); }
           } finally {
            if ( c != null ) { c.close(); }
            dbWork.closeDB();
        }
        return result;
    }

    public static boolean isWordTested( Context context, String db, int test, String id ) {
        // The id is placed into the SQL as text, and only the Test<n> column is selected, so
        // column 0 is that test's value.
        String sql = String.format( " SELECT %s FROM %s WHERE  %s = %s ", "Test"+test, "Tests", "_id", id );
        Cursor cursor = getTable( context, db, sql );
        // False when no Tests row has this _id or when its value is 0.
        return cursor.getCount() > 0 && cursor.getInt( 0 ) != 0;
    }

    // switches the Skip flag of a word and returns its new value
    public static int toggleSkip( Context context, int id ) {
        // The current flag is read from the first matching row, then the opposite value is written
        // to every translation row with this EngID.
        int skip;
        ContentValues cv = new ContentValues();
        if ( skipped( context, id ) ) {
            cv.put( "Skip", "0" );
            skip = 0;
        } else {
            cv.put( "Skip", "1" );
            skip = 1;
        }
        DBWork dbWork = new DBWork( context, Prefs.DBMAIN);
        dbWork.openDB();
        dbWork.sqldb.update( Prefs.tbtrans, cv, "EngID=?", new String[]{ String.valueOf( id ) } );
        dbWork.closeDB();
        return skip;
    }

    public static String getRandomWord( Context context, String table ) {
        // nextInt(1000) gives 0 to 999, so id runs from 1 to 1000 inclusive.
        int id = new Random().nextInt( 1000 ) + 1;
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                "Words", table, "Words._id", table+".EngID" );
        sql = sql + String.format( " AND %s = %s", "Words._id", id );
        Cursor cursor = getTable( context, Prefs.DBMAIN, sql );
        // Joins the word and its first translation with two spaces before the dash.
        return String.format( "%s  - %s", cursor.getString( cursor.getColumnIndex( "Word" ) ),
                cursor.getString( cursor.getColumnIndex( "Trans1" ) ) );
    }

    public static FlashCard getRandomFlashCard( Context context, boolean useTemp ) {
        // The temporary database is used only when asked for and when it holds at least one joined
        // card; without its tables getRecDbhelp gives -1, so the main database is used.
        String db = useTemp && getRecDbhelp( context, Prefs.dbtemp ) > 0 ? Prefs.dbtemp : Prefs.DBMAIN;
        String sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID" );
        // The base string ends with a space, so the ORDER BY follows it; random() with LIMIT 1
        // picks one joined row.
        sql = sql + "order by random() limit 1;";
        // cursor2List turns the single row into a card and get(0) takes it.
        return cursor2List( getTable( context, db, sql ) ).get( 0 );
    }

    // copies the words to learn or to repeat from learn_eng.db into a helper database
    private static void fillDbhelp( Context context, String db ) {
        // The destination helper database stays open while rows are read from the main one through
        // separate DBWork objects and inserted into it.
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        // When ownFilter equals FlashCard.ALL no Own condition is added; otherwise only cards
        // whose Own equals ownFilter are taken.
        String own = Prefs.ownFilter != FlashCard.ALL ? String.format( " AND %s = %s", "Own", Prefs.ownFilter ) : "";
        Cursor cursor;
        String sql;
        // For the temporary database the query picks new words, as words2Learn counts them; any
        // other name gets words due for repeat, as in words2Repeat.
        if ( db.equals( Prefs.dbtemp ) ) {
            sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                    "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID");
            sql = sql + String.format( " AND %s.Skip = 0 AND Words._id NOT IN (SELECT %2$s.EngID FROM %2$s) ",
                    Prefs.tbtrans, Prefs.tbstats );
            // Prefs.order comes before the LIMIT, so the first lim1 words in that order are kept.
            sql = sql + own + Prefs.order + "LIMIT " + Prefs.lim1;
            cursor = getTable( context, Prefs.DBMAIN, sql );
            // Positions 0 to 12 are the Words columns, because SELECT * over a join lists the
            // columns of Words first; a change to the Words layout shifts them.
            dbWork.cursor2DB( cursor, "Words", new int[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 } );
        } else {
            sql = String.format(
                    "SELECT * FROM Words,  %s, %s WHERE Words._id = %1$s.EngID AND %1$s.Skip <> 1" +
                    " AND Words._id = %2$s.EngID AND %2$s.Date < Datetime('%s') ", Prefs.tbtrans,
                    Prefs.tbstats,  DateHelper.getStringDate() );
            sql = sql + Prefs.order + Prefs.LIMIT + Prefs.lim2;
            cursor = getTable( context, Prefs.DBMAIN, sql );
            // The repeat branch also copies Stage, found by name since the stats columns follow
            // the others in the join.
            dbWork.cursor2DB( cursor, "Words",
                    new int[]{ 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, cursor.getColumnIndex( "Stage" ) } );
        }
        // Positions 14 to 21 come from the translation part of the join; cursor2DB moves back to
        // the first row itself, so the same cursor can be copied a second time.
        dbWork.cursor2DB( cursor, Prefs.tbtrans, new int[]{ 14, 15, 16, 17, 18, 19, 20, 21 } );
        dbWork.closeDB();
        cursor.close();
    }

    private static void createHelpDb( Context context, String db ) {
        // createTable leaves each existing table alone, so running this on a built helper database
        // changes nothing.
        createTable( context, db, "Words",
                Prefs.TMPWORD );
        createTable( context, db, Prefs.tbtrans,
                Prefs.TMPTRANS );
        createTable( context, db, "Tests",
                Prefs.TMPTESTS );
        Log.d(Prefs.LOGTAG, "DB Created");
    }

    public static ArrayList<FlashCard>  getWordList( Context context, String db, String filter ){
        String sql;
        // For the repeat name the stats table is joined too, so only words that have a stats row
        // are listed.
        if ( db.equals( Prefs.dbrep ) ) {
            sql = String.format(
                    "SELECT * FROM Words,  %s, %s WHERE Words._id = %1$s.EngID " +
                            " AND Words._id = %2$s.EngID  ",
                    Prefs.tbtrans, Prefs.tbstats );
        } else {
            sql = String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                    "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans + ".EngID");
        }
            // filter is a comma-separated id list placed inside IN, so 3,7,12 keeps those three
            // words; null or empty keeps all.
            if ( filter != null && ! filter.isEmpty() ) sql = sql + String.format( " AND %s IN (%s)", "Words._id", filter );
            sql = sql + Prefs.order;
       // The query always runs on the main database; db only selects which query is built.
       return cursor2List( getTable( context, Prefs.DBMAIN, sql) ) ;
    }

    /* returns array of cards */
    public static ArrayList<FlashCard> getCardsList( Context context, String db, String sql ) {
        // A null sql defaults to every joined Words and translation row.
        if ( sql == null )  sql =  String.format( " SELECT * FROM %s, %s WHERE %s = %s ",
                "Words", Prefs.tbtrans, "Words._id", Prefs.tbtrans+".EngID" );
        // create and fill the helper database (if its tables don't exist)
        if ( ! db.equals(Prefs.DBMAIN) ) {
            // A count of -1 means the query failed, taken as absent tables, so the helper database
            // is built and filled before it is read.
            if ( getRecCount( context,  db, sql) < 0 ) {
                createHelpDb( context, db );
                fillDbhelp( context, db );
            }
        }
        // Prefs.order is appended here, so a caller's sql must not carry its own ORDER BY.
        sql = sql + Prefs.order;
       return cursor2List( getTable( context, db, sql) ) ;
    }

    /* returns array of cards
      get them from Cursor*/
    public static ArrayList<FlashCard> cursor2List(Cursor c){
        // A null cursor gives null, not an empty list.
        ArrayList<FlashCard> fcards = new ArrayList<>();
        if (c==null) return null;
        try{
             c.moveToFirst();
             while (!(c.isAfterLast())) {
               FlashCard fc = new FlashCard();
               fc.setId(c.getInt(c.getColumnIndex("EngID")));
               fc.setWord( c.getString( c.getColumnIndex("Word")) );
               fc.setTranscription( c.getString( c.getColumnIndex("Transcription")) );
               fc.setType( c.getString( c.getColumnIndex("Type")) );
               fc.setTranslation1(c.getString(c.getColumnIndex("Trans1")));
               fc.setTranslation2(c.getString(c.getColumnIndex("Trans2")) );
               // getColumnIndex returns -1 for an absent column, so these optional fields are set
               // only when the query has them; a column at position 0 would also be passed over.
               if (c.getColumnIndex( "Article1" ) > 0 ) {
                   fc.setArticle(c.getString(c.getColumnIndex("Article1")));
               }
               if (c.getColumnIndex( "Xtr1" ) > 0 ) {
                   fc.setExtra1(c.getString(c.getColumnIndex("Xtr1")));
              }
              if (c.getColumnIndex( "Own" ) > 0 ) {
                  fc.setOwn( c.getInt(c.getColumnIndex("Own")) );
              }
               if (c.getColumnIndex( "Skip" ) > 0 ) {
                   fc.setSkipped( c.getInt(c.getColumnIndex("Skip")) );
               }
               // Every card gets the language code currently in Prefs, not one read from the row.
               fc.setLangcode( Prefs.langcode );
               fcards.add(fc);
               c.moveToNext();
           }
        } catch (Exception e) {
            // Any exception stops the loop; it is logged and the cards read so far are returned.
            Log.d(Prefs.LOGTAG, e.toString());
        }
        c.close();
        return fcards;
    }


    private static ContentValues card2WordCV( FlashCard flashCard ) {
        ContentValues cv = new ContentValues();
        cv.put( "Word", flashCard.getWord() );
        cv.put( "Transcription", flashCard.getTranscription() );
        cv.put( "Type", flashCard.getType() );
        // Words rows written from a card always get Rank 10000 and Frequency 0, also when saveCard
        // updates an existing row.
        cv.put( "Rank", 10000 );
        cv.put( "Frequency", 0 );
        return cv;
    }

    private static ContentValues card2TransCV( FlashCard flashCard ) {
        ContentValues cv = new ContentValues();
        // EngID comes from the card's id, so the card must carry its Words _id before this row is
        // written.
        cv.put( "EngID", flashCard.getId() );
        cv.put( "Trans1", flashCard.getTranslation1() );
        cv.put( "Trans2", flashCard.getTranslation2() );
        cv.put( "Own", flashCard.getOwn() );
        cv.put( "Skip", flashCard.getSkipped() );
        return cv;
    }



    //to save user card
    public static int saveCard( Context context, FlashCard flashCard ) {
        // j holds the translation row of a stored word and stays -1 when the word is new.
        int j = -1;

        int id = findWord( context, flashCard.getWord() );
        if ( id >= 0 ) { j = findTranslation( context, id ); }

        // A new card whose word is not stored yet gets a new Words row; insert returns the new row
        // id, which becomes EngID for its translation and is returned.
        if ( ( flashCard.getId() < 0 ) && ( id < 0 ) ) {
            flashCard.setId( (int) insertVal( context, Prefs.DBMAIN, "Words", card2WordCV( flashCard ) ) );
            insertVal( context, Prefs.DBMAIN, Prefs.tbtrans, card2TransCV( flashCard ) );
            return flashCard.getId( );
        } else if ( ( flashCard.getId() < 0 ) && ( id > 1000 ) && ( j < 0 ) ) {
            flashCard.setId( id );
            insertVal( context, Prefs.DBMAIN, Prefs.tbtrans, card2TransCV( flashCard ) );
            return flashCard.getId();
        } else if ( ( flashCard.getId() > 1000 ) && ( ( flashCard.getId() == id ) || ( id < 0 ) ) ) {
        // user card whose word is new or already has this id -> update
            updTable( context, Prefs.DBMAIN, "Words", card2WordCV( flashCard ),
                    "_id = " + flashCard.getId(), null );
            updTable( context, Prefs.DBMAIN, Prefs.tbtrans, card2TransCV( flashCard ),
                    "EngID =" + flashCard.getId(), null );
            // The same rows are updated in the temporary and repeat databases; updTable returns -1
            // without failing where those tables do not exist.
            updTable( context, Prefs.dbtemp, "Words", card2WordCV( flashCard ),
                    "_id = " + flashCard.getId(), null );
            updTable( context, Prefs.dbtemp, Prefs.tbtrans, card2TransCV( flashCard ),
                    "EngID =" + flashCard.getId(), null );
            updTable( context, Prefs.dbrep, "Words", card2WordCV( flashCard ),
                    "_id = " + flashCard.getId(), null );
            updTable( context, Prefs.dbrep, Prefs.tbtrans, card2TransCV( flashCard ),
                    "EngID =" + flashCard.getId(), null );
            return flashCard.getId();
        }
        // Every other case returns -1 without writing, for example a card id of 1000 or below, or
        // an edited card whose word now belongs to a different row.
        return -1;
    }

    //saves from the cloud
    public static void saveFromCloud( Context context, FlashCard flashCard ) {
        // Cloud cards never overwrite: a new word gets both rows, a known word without translation
        // gets one linked to its id, and a word with a translation is left as it is.
        int id = findWord( context, flashCard.getWord() );
        Log.d(Prefs.LOGTAG, "card "+flashCard.getWord()+ " " +id );
        if ( id < 0   ) {
             flashCard.setId( (int) insertVal( context, Prefs.DBMAIN, "Words", card2WordCV( flashCard ) ) );
             insertVal( context, Prefs.DBMAIN, Prefs.tbtrans, card2TransCV( flashCard ) );
        } else if ( findTranslation( context, id ) < 0  ) {
                flashCard.setId( id );
                insertVal( context, Prefs.DBMAIN, Prefs.tbtrans, card2TransCV( flashCard ) );
        }
    }

    public static int  skip( Context context, String id, String table){
        ContentValues cv = new ContentValues();
        cv.put("Skip", "1");
        DBWork dbWork = new DBWork( context, Prefs.DBMAIN);
        dbWork.openDB();
        // The table is one inside learn_eng.db, and only rows whose _id matches are marked as
        // skipped.
        int i = dbWork.sqldb.update(table, cv, "_id=?", new String[]{id});
        dbWork.closeDB();
        // Returns the number of rows changed, 0 when no row has that _id.
        return i;
    }

    public static void startAgain( Context context, String table){
        DBWork dbWork = new DBWork( context, Prefs.DBMAIN);
        dbWork.openDB();
        // SQLite column names are not case sensitive, so SKIP clears the Skip flag of every row in
        // the table.
        dbWork.sqldb.execSQL(String.format( "UPDATE %s SET SKIP = 0", table) );
        dbWork.closeDB();
    }

    public static void createTable ( Context context, String db, String table, String template){
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        String sql = String.format(" SELECT * FROM %s ", table);
        // A failing SELECT gives -1, meaning the table does not exist; an existing empty table
        // gives 0 and is kept.
        if ( getRecCount( context, db, sql  )== -1) {
             // The template is a format string whose %s receives the table name.
             dbWork.sqldb.execSQL(String.format( template, table ) );
             Log.d(Prefs.LOGTAG, String.format("In database %s created table %s",  db, table ));
          } else {
            Log.d(Prefs.LOGTAG, String.format("database %s already has table %s",  db, table ));
         }
         dbWork.closeDB();
    }

    public static long insertVal( Context context, String db, String table, ContentValues cv ) {
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        // insert returns the new row id, or -1 when the row could not be added.
        long i = dbWork.sqldb.insert( table, null, cv);
        dbWork.closeDB();
        return i;
    }

    public static int updTable( Context context, String db, String table, ContentValues cv, String where, String[] where_val) {
        int i = -1;
        DBWork dbWork = new DBWork( context, db);
        dbWork.openDB();
        try {
            // Holds the number of changed rows; an SQLiteException such as a missing table leaves
            // -1.
            i = dbWork.sqldb.update( table, cv, where, where_val  );
        } catch (SQLiteException ex) {
                // table doesn't exist
            }
        dbWork.closeDB();
        return i;
    }

    /* Reads the stream and splits it into SQL statements */
    public static String[] StreamToString(InputStream in) throws IOException {
        Writer writer = new StringWriter();
        char[] buffer = new char[2048];
            try {
                Reader reader;
                // StandardCharsets is available from API level 19 on; older devices name the
                // charset by string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                } else {
                    reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                }
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        // Each ';' ends a piece, so statements in the file must not hold ';' inside a literal, and
        // any text after the last ';' becomes a final piece.
        return writer.toString().split(";");
    }

    /* Runs the SQL statements of an update file from the assets folder */
    public static void update( Context context, String file, SQLiteDatabase sqLiteDatabase  ) {
        // Starts empty so that a file that cannot be opened runs no statements.
        String[] sqls = new String[0];
        try {
            InputStream in = context.getAssets().open(file);
            sqls = StreamToString(in);
            in.close();
        } catch (IOException e) {
            Log.d(Prefs.LOGTAG, "can't open update file");
            e.printStackTrace();
        }
        Log.d( Prefs.LOGTAG, "size is " + sqls.length );
            for (String sql : sqls) {
            // split removed the separators, so each piece gets its ';' back before it runs.
            sql=sql + ";";
            Log.d( Prefs.LOGTAG, sql );
            // A failing statement is logged and the rest still run, so a script can be applied in
            // part.
            try {
                sqLiteDatabase.execSQL(sql);
            } catch (SQLiteException e) {
               e.printStackTrace();
            }
        }
    }

    public void copyDB(){
        // The target is the path Android uses for this database name, and the asset of the same
        // name is copied there.
        File dbfile = new File(context.getDatabasePath(database_name).getPath());
        try {
            // createNewFile returns false without error when the file exists; the FileOutputStream
            // below truncates it, so an existing file is overwritten.
            dbfile.createNewFile();
        } catch (IOException e) {
            Log.d(Prefs.LOGTAG, "Error creating dbfile");
            e.printStackTrace();
        }
        try {
            Log.d(Prefs.LOGTAG, "File Created successfully");
            InputStream input_db  = context.getAssets().open(database_name);
            FileOutputStream output_sd = new FileOutputStream(dbfile);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the asset; data moves in pieces of at most 1024 bytes.
            while ((length = input_db.read(buffer)) > 0)
            {
                output_sd.write(buffer, 0, length);
            }
            Log.d( Prefs.LOGTAG, "File successfully placed on sdcard" );
            output_sd.flush();
            output_sd.close();
            input_db .close();
        }
         catch (IOException e)
        {
            e.printStackTrace();
        }
    }
    public boolean dbexist(){
        File dbfile = new File(context.getDatabasePath(database_name).getPath());
        if (dbfile.exists()){return true;}
        else
            Log.d(Prefs.LOGTAG, "need to copy database from assets");
        return false;

    }

     public void openDB(){
        // A missing file is copied from assets first; SQLiteOpenHelper then compares the file's
        // stored version with 6, calling onCreate when it is 0 and onUpgrade when it is lower than
        // 6.
        if (!dbexist()) copyDB();
        dbh = new DBH(context, database_name, null, 6);
        sqldb = dbh.getWritableDatabase();
    }

    public void closeDB(){
        // The null check lets this run even when openDB never ran.
        if ( dbh != null)dbh.close();
    }

    public Cursor getTable( String sql ){
        Cursor c  = null;
        try {
               c = sqldb.rawQuery(sql, null);
               // Moving to the first row here lets callers read values without moving the cursor.
               c.moveToFirst();
        } catch (SQLiteException ex) {
           // Only SQLiteException is caught, for example on a missing table, and c stays null.
           Log.d(Prefs.LOGTAG, "Exception with select "+ex.getMessage());
        }
        return c;
    }

    public int getRecCount(String sql ){
        Cursor cursor = getTable(sql);
        // -1 means the SELECT failed; createDbhelp uses this to find tables that still have to be
        // created.
        if (cursor !=null) return cursor.getCount();
        return -1;

    }


    //copy a table from cursor to database
    public void cursor2DB( Cursor c, String db_table,  int a[]) {
      // One ContentValues is cleared and reused for every row.
      ContentValues cv = new ContentValues();
        // Starting from the first row lets the same cursor be copied more than once, as fillDbhelp
        // does.
        c.moveToFirst();
        for (int i = 0; i < c.getCount(); i++) {
            cv.clear();
            for (int field : a) {
                // Each listed position is stored under the cursor's column name, with its value
                // read as a string.
                cv.put( c.getColumnName(field), c.getString(field) );
            }
         sqldb.insert(db_table,null,cv);
         c.moveToNext();
        }
    }


    public void createDbhelp()  {
        // Only helper databases get these tables; for the main file nothing happens.
        if ( ! database_name.equals(Prefs.DBMAIN) ) {
        // create user words table in other than learn_eng.db databases
        if( getRecCount( String.format(" SELECT * FROM %s ", "Words" ) )== -1) {
            sqldb.execSQL( Prefs.TMPWORD );
            }
        // create trans table
        if (getRecCount(String.format(" SELECT * FROM %s ", Prefs.tbtrans)) == -1) {
            sqldb.execSQL(String.format(Prefs.TMPTRANS, Prefs.tbtrans));
            }
        // create Tests table
        if( getRecCount( String.format(" SELECT * FROM %s ", "Tests" ) )== -1) {
            sqldb.execSQL(Prefs.TMPTESTS);
            // A new Tests table starts with one row whose _id is -1.
            sqldb.execSQL(String.format("INSERT INTO %s (_id) VALUES (-1);", "Tests" ) );
                }
            Log.d(Prefs.LOGTAG, "struct of " + database_name + " created");
        }
    }

    public void updateInsert( String table, String field, String val, String id){
        ContentValues cv = new ContentValues();
        cv.put(field, val);
        // Updates the field of the row with this _id, and when no row changed inserts a row
        // carrying the id and the value.
        int i = sqldb.update(table, cv, "_id=?", new String[] { id } );
        if ( i <= 0 ) {
            cv.put("_id", id);
            sqldb.insert(table, null, cv);
        }
    }

    /**
     * An inner, not static, class, so onUpgrade reads the enclosing DBWork's context.
     */
    class DBH extends SQLiteOpenHelper{
        String database_name;

        public DBH(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            this.database_name = name;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Nothing is created here for any database; the main one comes from the asset copy in
            // openDB.
            if ( database_name.equals(Prefs.DBMAIN)){
         //  the main database is copied from the assets folder
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(Prefs.LOGTAG, "ON UPGRADE METHOD CALLED for database " + database_name  );
            if (database_name.equals(Prefs.DBMAIN) ){
                // Cases fall through: oldVersion 3 runs change3_4 and change4_5, breaks at case 5
                // and then runs change5_6 after the switch, while 1 runs every script from
                // change1_2.
                switch (oldVersion) {
                   case 1:
                        update(context, "change1_2", db);
                    case 2:
                        update(context, "change2_3", db);
                    case 3:
                        update(context, "change3_4", db);
                    case 4:
                        update(context, "change4_5", db);
                    case 5:
                        break;
                    // Any other oldVersion returns before change5_6, so no script runs.
                    default:
                        return;
                }
                update(context, "change5_6", db);
            } else {
                // Helper databases fall through the same way: 3 runs both tmp scripts, 4 only
                // change4_5_tmp, and other versions run none.
                switch (oldVersion){
                    case 3:
                       update(context, "change3_4_tmp", db);
                    case 4:
                        update(context, "change4_5_tmp", db);
                    case 5:
                        break;
                }

            }
        }
    }
}
