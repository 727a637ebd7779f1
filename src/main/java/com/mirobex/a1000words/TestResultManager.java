/*
 * Tracks one quiz session's right and wrong tallies, timing and failed word IDs, and writes each
 * answer into a per-word Tests table through DBWork. Static helpers derive progress and completion
 * for any test number from its Res columns. wrongAnswer and rightAnswer set the Test<n>, Fail and
 * Res<n> fields row by row. endTests then walks the joined Words and Tests rows, moves each word's
 * Stage forward in the stats table or calls toggleSkip, reports to FirebaseHelper and drops the
 * session tables. The Parcelable form carries the counters, times, test number, db name and failed
 * list, but not the context, so setContext must be called before any database or vibration call on
 * an unparceled copy.
 */
package com.mirobex.a1000words;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;

import com.mirobex.flashcardcommon.DateHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TestResultManager implements Parcelable {

    public static int getTestProgress(Context context, String dbName, int testID){
        // Counts rows whose Res<testID> column is above zero, with testID formatted in as text, so
        // testID 3 queries RES3.
        return DBWork.getRecCount(context, dbName, String.format("SELECT * FROM TESTS WHERE RES%s > 0", testID));
    }

    public static int testStarted(Context context, String dbName, int testID){
        // Gives 1 only when some rows have progress and the test is not finished, so both zero
        // progress and full progress give 0.
        int started = TestResultManager.getTestProgress(context, dbName, testID) > 0 ? 1 : 0;
        if (started > 0){
            started = TestResultManager.testFinished(context, dbName, testID) == 1 ? 0 : 1;
        }
        return started;
    }

    public static int testFinished(Context context, String dbName, int testID){
        int finished = 0;
        // Uses an exact equality, so with 20 rows in total, 20 answered rows gives 1 and 19 gives
        // 0.
        if (getTestProgress(context, dbName, testID) == DBWork.getRecDbhelp(context, dbName)){
            finished = 1;
        }
        return finished;
    }

    public static int testsCompleted(Context context, String dbName){
        int completed = 0;
        // Sums the 0 or 1 flags for test numbers 1 through Prefs.TESTSNUM inclusive.
        for (int testID = 1; testID <= Prefs.TESTSNUM; testID++) {
            completed += TestResultManager.testFinished(context, dbName, testID);
        }
        return completed;
    }

    public static boolean allTestsCompleted(Context context, String dbName){
        return TestResultManager.testsCompleted(context, dbName) >= Prefs.TESTSNUM;
    }

    public static void clearTestResults(Context context, String dbName, int testID){
        DBWork dbWork = new DBWork(context, dbName);

        ContentValues values = new ContentValues();
        values.put("Res"+testID, "0");

        dbWork.openDB();
        // A null where clause resets Res<testID> to "0" on every row, so getTestProgress then
        // returns 0 for that test.
        dbWork.sqldb.update("Tests", values, null, null);
        dbWork.closeDB();
    }

    private Context context;
    public void setContext(Context context){this.context = context;}
    private String dbhelp;
    public String getDbhelp(){return dbhelp;}
    private int testID;

    public int getTestID(){return testID;}
    public void setTestID(int testID){
        // Resetting prevQuestionID makes the first answer of the new test count, even when its
        // question ID equals the last one answered.
        prevQuestionID = 0;
        this.testID = testID;
    }

    private long startTime;
    public void setStartTime(long startTime){this.startTime = startTime;}
    public long getStartTime(){return this.startTime;}

    private long endTime;
    public void setEndTime(long endTime){this.endTime = endTime;}
    public long getEndTime(){return this.endTime;}
    /**
     * Truncates to whole seconds, so 65,900 ms between start and end gives 65.
     */
    public int getTestTime(){return (int)TimeUnit.MILLISECONDS.toSeconds(this.endTime - this.startTime);}
    /**
     * Gives the seconds left of Prefs.QUIZTIME, floored at 0 when the test ran over.
     */
    public int getTimebonus(){return Math.max(Prefs.QUIZTIME - getTestTime(), 0);}

    private int cntRight = 0;
    public int getCntRight(){return this.cntRight;}
    public void setCntRight(int cntRight){this.cntRight = cntRight;}

    private int cntWrong=0;
    public int getCntWrong(){return this.cntWrong;}
    public void setCntWrong(int cntWrong){this.cntWrong = cntWrong;}

    private int score=0;
    public int getScore(){return this.score;}
    public void setScore(int score){this.score = score;}

    private String failed = null;
    public String getFailed(){return this.failed;}
    /**
     * Builds a comma-separated ID list without removing duplicates, so calls with 12 and then 7
     * give "12,7".
     */
    public void setFailed(int engID){
        if (this.failed == null){
            this.failed = String.valueOf(engID);
        } else {
            this.failed += "," + engID;
        }
    }
    /**
     * Sets the counter to the given value rather than incrementing it, then appends the ID to the
     * failed list.
     */
    public void setCntWrong(int cntWrong, int engID){
        this.setCntWrong(cntWrong);
        this.setFailed(engID);
    }

    public int getLearnedWords(){
        // Uses two counting rules depending on whether dbhelp equals Prefs.dbrep.
        if (dbhelp.equals(Prefs.dbrep)) {
            String query =  String.format(" SELECT * FROM %s, %s WHERE %s = %s ", "Words", "Tests",
                    "Words._id", "Tests._id");
            // The joined count keeps only rows with Fail not 1 and Stage 30.
            query += String.format(" AND %s <> %s", "Fail", 1);
            query += String.format(" AND %s = %s", "Stage", 30);

            return DBWork.getRecCount(context, dbhelp, query);
        } else {
            // In SQLite, IS NOT also counts rows whose Fail is null, while <> would drop them.
            String query =  String.format(" SELECT * FROM %s WHERE %s IS NOT %s", "Tests", "Fail", 1);
            return DBWork.getRecCount(context, dbhelp, query);
        }
    }

    private int prevQuestionID;
    public boolean isTestEnd(){return endTime > 0;}
    public void wrongAnswer(int questionID){
        // Counts at most once per question in a row, so repeated taps on the same question add
        // nothing, and a right answer right after a wrong one on that question is not counted.
        if (questionID != prevQuestionID){
            this.cntWrong++;
        }
        prevQuestionID = questionID;
        vibrate(400);
        // Only the first answer to a word in this test sets Test<n> and Fail and reports to
        // Firebase. Later answers only mark Res.
        if (!DBWork.isWordTested(context, dbhelp, testID, String.valueOf(questionID))) {
            this.updInsrt("Tests", "Test"+testID, Prefs.FAILVAL, String.valueOf(questionID));
            this.updInsrt("Tests", "Fail", "1", String.valueOf(questionID));
            FirebaseHelper.saveUserResults(0, Arrays.asList((long)questionID), false);
        }
        // Marks the row as answered, which is what getTestProgress counts.
        this.updInsrt("Tests", "Res"+testID, "1", String.valueOf(questionID));
    }
    public void rightAnswer(int questionID){
        if (questionID != prevQuestionID){
            this.cntRight++;
        }
        prevQuestionID = questionID;
        if (!DBWork.isWordTested(context, dbhelp, testID, String.valueOf(questionID))) {
            this.updInsrt("Tests", "Test"+testID, Prefs.PASSVAL, String.valueOf(questionID));
        }
        this.updInsrt("Tests", "Res"+testID, "1", String.valueOf(questionID));
    }
    public void clearTestResults(){
        DBWork dbWork = new DBWork(context, dbhelp);

        ContentValues values = new ContentValues();
        // Unlike the static overload, this resets the Test<n> result column on all rows, not
        // Res<n>.
        values.put("Test"+testID, "0");

        dbWork.openDB();
        dbWork.sqldb.update("Tests", values, null, null);
        dbWork.closeDB();
    }
    /**
     * Opens a fresh DBWork for each single write and closes it again.
     */
    private void updInsrt(String tablename, String field,String value,String engID) {
        DBWork dbHelper = new DBWork(context, dbhelp);
        dbHelper.openDB();
        dbHelper.updateInsert(tablename, field, value, engID);
        dbHelper.closeDB();
    }

    /**
     * Same equality check as the static testFinished, using this instance's db name and test
     * number.
     */
    public int testFinished(){
        int finished = 0;
        if (getTestProgress(context, dbhelp, testID) == DBWork.getRecDbhelp(context, dbhelp)){
            finished = 1;
        }
        return finished;
    }

    public void testEnded(){

    }

    /**
     * Counters start at 0, failed starts null and endTime at 0, so isTestEnd stays false until a
     * positive end time is set.
     */
    public TestResultManager(Context context, String dbhelp, int testID){
        this.context = context;
        this.dbhelp = dbhelp;
        this.testID = testID;
    }

    public void endTests(){
        //собираем анализ результатов
        String query =  String.format(" SELECT * FROM %s, %s WHERE %s = %s ", "Words", "Tests",
                "Words._id", "Tests._id");

        Cursor cursor = DBWork.getTable(this.context, this.dbhelp, query);

        int fail, stage, engID;
        ArrayList<Long> studiedWords = new ArrayList<>();

        if (cursor != null) {
            // Reads one row per pass and advances the cursor at the end of each pass.
            for (int recCount = 0; recCount < cursor.getCount(); recCount++) {
                fail = cursor.getInt(cursor.getColumnIndex("Fail"));
                stage = cursor.getInt(cursor.getColumnIndex("Stage"));
                engID = cursor.getInt(cursor.getColumnIndex("_id"));

                // A pass at REPPERIOD0 toggles skip and lists the word as studied, and a fail
                // there starts a stats row at REPPERIOD1. Passes at periods 1 and 2 advance one
                // period. A pass at period 3 advances to 4 and lists the word. Fails at periods 1
                // to 3 and any other stage change nothing.
                switch (stage) {
                    case Prefs.REPPERIOD0:
                        if (fail != 1) {
                            manageStudied(engID);
                            studiedWords.add((long) engID);
                        } else {
                            updStat(engID, Prefs.REPPERIOD1);
                        }
                        break;
                    case Prefs.REPPERIOD1:
                        if (fail != 1) {
                            updStat(engID, Prefs.REPPERIOD2);
                        }
                        break;
                    case Prefs.REPPERIOD2:
                        if (fail != 1) {
                            updStat(engID, Prefs.REPPERIOD3);
                        }
                        break;
                    case Prefs.REPPERIOD3:
                        if (fail != 1) {
                            updStat(engID, Prefs.REPPERIOD4);
                            manageStudied(engID);
                            studiedWords.add((long) engID);
                        }
                }
                cursor.moveToNext();
            }
            // Sends every studied ID in one call, together with the count from DBWork.wordsLearnt.
            FirebaseHelper.saveUserResults(DBWork.wordsLearnt(context), studiedWords, true);

            cursor.close();
            // The session tables are dropped only when the cursor was obtained.
            this.dropTmpTables();
        }
    }


    // запись результата тестирования
    public void manageStudied(int engId) {
        DBWork.toggleSkip(this.context, engId);
    }

    // обновляем статистику
    public void updStat(int EngId, int Stage) {
        String mEngId = String.valueOf(EngId);
        // Stats are written to Prefs.DBMAIN, not to the session database in dbhelp.
        DBWork dbWork = new DBWork(this.context, Prefs.DBMAIN);
        dbWork.openDB();
        ContentValues values = new ContentValues();
        values.put("Stage", Stage);
        // The next date is today offset by the stage value through DateHelper.getAddDate.
        values.put("Date", DateHelper.getAddDate(new Date(), Stage));

        // REPPERIOD1 inserts a new stats row, and every other stage updates the existing row
        // matched by EngID.
        if (Stage == Prefs.REPPERIOD1){
            values.put("EngID", EngId);
            dbWork.sqldb.insert(Prefs.tbstats, null, values);
        }else {
            dbWork.sqldb.update(Prefs.tbstats,values,"EngID=?",new String[]{mEngId});
        }
        dbWork.closeDB();
    }

    public void dropTmpTables(){
        // Removes the Words, translation and Tests tables of the session database.
        DBWork.dropTable(this.context, this.dbhelp, "Words");
        DBWork.dropTable(this.context, this.dbhelp, Prefs.tbtrans);
        DBWork.dropTable(this.context, this.dbhelp, "Tests");
    }

    private void vibrate(long period) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrates only when the service exists and the user preference allows it.
        if (vibrator != null && Prefs.isVibroEnabled(context)) {
            vibrator.vibrate(period);
        }
    }


    /**
     * Rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<TestResultManager> CREATOR
            = new Parcelable.Creator<TestResultManager>() {
        public TestResultManager createFromParcel(Parcel in) {
            return new TestResultManager(in);
        }

        public TestResultManager[] newArray(int size) {
            return new TestResultManager[size];
        }
    };

    // * @param dest The Parcel in which the object should be written.
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field by field.
        dest.writeInt(testID);
        dest.writeString(dbhelp);
        dest.writeInt(cntRight);
        dest.writeInt(cntWrong);
        dest.writeInt(score);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeString(failed);
    }

    /* возвращаем значение типа int, если у нас есть дополнительный спец-объекты
    *  то возвращаем CONTENTS_FILE_DESCRIPTOR else 0*/
    public int describeContents() {
        return 0;
    }

    /**
     * Reads fields in the same order they were written. The context stays null and prevQuestionID
     * stays 0.
     */
    public TestResultManager(Parcel in) {
        testID = in.readInt();
        dbhelp = in.readString();
        cntRight = in.readInt();
        cntWrong = in.readInt();
        score = in.readInt();
        startTime = in.readLong();
        endTime = in.readLong();
        failed = in.readString();
    }

}
