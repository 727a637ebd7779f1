/*
 * Runs one multiple-choice round over the word database. A question cursor holds the words to ask.
 * For the current question, an answer cursor holds the correct row plus random distractors from
 * the main database. The test id picks the direction and columns, so initTest must run before any
 * query. The constructor positions on the requested word, getNextQuestion steps through the rest
 * while refreshing question, id and answers, and checkAnswer compares a chosen answerID with the
 * current question id.
 */
package com.mirobex.a1000words;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Test  {
    private Context context;
    /**
     * Format for the question text; test 3 wraps it in square brackets.
     */
    private String braces = "%s";
    private String dbhelp, question="", question2="";
    private Cursor cursorQuestions, cursorAnswers;
    private String columnQuestions, columnQuestions2, columnAnswersID, columnQuestionID, tableQuestions, tableAnswers;
    private String [] columnAnswers;
    private String[] arrayAnswers;
    private int testSize, questionID, answerID, testID;

    public Test(Context context, int testID, String  dbhelp, int answerID) {
    this.context = context;
        this.testID = testID;
        this.dbhelp = dbhelp;
        // The answerID argument is the first word to ask and becomes the question id the queries
        // start from.
        this.questionID = answerID;
        initTest();
        getQuestionsCursor();
        this.question = getQuestion();
        this.questionID = getQuestionID();
        getAnswersCursor();
    }

    private void initTest() {
        String engCNM = "Word", wortCNM = "_id", wortTN = "Words", transCNM = "Transcription",
                transTN = Prefs.tbtrans;
        // Tests 1 and 3 ask a word or its transcription and offer translations. Tests 2 and 4 ask
        // a translation and offer words. Any other id leaves table and column names null.
        switch (testID){
            case 1:
                tableQuestions = wortTN;
                tableAnswers = transTN;
                columnQuestions = engCNM;
                columnAnswers = new String []{"Trans1","Trans2"};
                columnQuestionID = wortCNM;
                columnAnswersID = "EngID";
                break;
            case 2:
                tableQuestions = transTN;
                tableAnswers = wortTN;
                columnQuestions = "Trans1";
                columnQuestions2 = "Trans2";
                columnAnswers = new String []{engCNM};
                columnQuestionID = "EngID";
                columnAnswersID = wortCNM;
                break;
            case 3:
                tableQuestions = wortTN;
                tableAnswers = transTN;
                columnQuestions = transCNM;
                columnAnswers = new String []{"Trans1","Trans2"};
                columnQuestionID = wortCNM;
                columnAnswersID = "EngID";
                braces = "[%s]";
                break;
            case 4:
                tableQuestions = transTN;
                tableAnswers = wortTN;
                columnQuestions = "Trans1";
                columnQuestions2 = "Trans2";
                columnAnswers = new String []{engCNM};
                columnQuestionID = "EngID";
                columnAnswersID = wortCNM;
                break;
        }
    }

    private void getQuestionsCursor(){
        String sql;
        // For a non-main database, a null result is taken to mean the Tests table is missing, so
        // it is dropped and recreated before use.
        if (!dbhelp.equals(Prefs.DBMAIN)){
            Cursor cursor = DBWork.getTable(context, dbhelp, "SELECT _id FROM Tests WHERE Tests.RES"+ testID +" > 0");
            if (cursor==null)try {
                        DBWork.dropTable(context, dbhelp, "Tests");
                        DBWork.createTable(context, dbhelp, "Tests", Prefs.TMPTESTS);
                        } catch (SQLiteException s) { FirebaseHelper.saveAppError(context, s); }
            else cursor.close();

            // Words whose result column for this test is above zero are left out.
            String notQuestionsSQL = " and "+ columnQuestionID +" not in (SELECT _id FROM Tests WHERE Tests.RES"+ testID +" > 0)";
            // The requested word is combined with the remaining unanswered words, and the set is
            // ordered by Random(). On the main database only that one word is asked.
            sql = " Select *, -9223372036854775809 from " + tableQuestions + " where " + columnQuestionID + " = "+ questionID +
                    " Union  Select *, Random() from " + tableQuestions + " where " + columnQuestionID + " <> " + questionID +
                    notQuestionsSQL + " Order by Random() ";
        }else sql = " Select * from " + tableQuestions + " where " + columnQuestionID + " = "+ questionID;
        cursorQuestions = DBWork.getTable(context, dbhelp, sql);
        // A failed query is logged to Firebase and then thrown with the SQL as message, so the
        // constructor fails.
        if (cursorQuestions ==null) {
            NullPointerException exception = new NullPointerException(sql);
            FirebaseHelper.saveAppError(context, exception);
            throw new ArithmeticException(sql);
        }
    }

    public int getNextQuestion() {
        // Returns -1 at the last question and leaves the cursor there. Otherwise it returns the
        // new position after the answers are rebuilt.
        if (cursorQuestions.isLast()) return -1;
        cursorQuestions.moveToNext();
        this.question =getQuestion();
        this.questionID =getQuestionID();
        getAnswersCursor();
        return cursorQuestions.getPosition();
    }
    public String getQuestion(){
        // A missing or empty question cursor throws instead of reading a row.
        if (getTestSize()<=0) throw new ArrayStoreException(question+"|"+question2);

       question = String.format(braces, cursorQuestions.getString(cursorQuestions.getColumnIndex(columnQuestions)));
            // Tests 2 and 4 also keep the second translation, available through getMeaning2.
            if (testID==2 || testID==4)
                question2 = String.format(braces, cursorQuestions.getString(cursorQuestions.getColumnIndex(columnQuestions2)));
        return question;
    }
    public int getQuestionID(){
        if (getTestSize()<=0) throw new ClassCastException(" "+ questionID);
        questionID = cursorQuestions.getInt(cursorQuestions.getColumnIndex(columnQuestionID));
        return questionID;
    }

public String getMeaning2(){return question2;}
    public String [] getWord( int wortID){

        // Returns the word itself plus every word sharing a Trans1 value with it; e.g. if words 5
        // and 9 both have Trans1 X, asking for 5 yields both.
        Cursor cursor = DBWork.getTable(context, dbhelp,
                String.format("SELECT Word FROM WORDS WHERE _id = %1$s OR _id IN (SELECT EngID FROM %2$s WHERE Trans1 " +
                        "IN (SELECT Trans1 FROM %2$s WHERE EngID = %1$s))", wortID, Prefs.tbtrans));
        String[] meanings = new String[cursor.getCount()];
        try {
            cursor.moveToFirst();
            for (int i =0; i< cursor.getCount();i++){
                meanings[i] = cursor.getString(0);
                cursor.moveToNext();
            }
        } finally {
            // Closed even if reading fails; the array length equals the row count.
            cursor.close();
        }
        return meanings;
    }


    public int getTestSize(){
        // -1 means no question cursor exists.
        if (cursorQuestions!=null) return cursorQuestions.getCount();
        else return -1;
    }
    public ArrayList<Map<String, String>> getAnswersArray(){
        ArrayList<Map<String,String>> result = new ArrayList<>();
        // Rewinds so repeated calls return the same list; the loop leaves the cursor past the last
        // row.
        if (!cursorAnswers.isFirst()) cursorAnswers.moveToFirst();
        for(int i=0; i<cursorAnswers.getCount();i++){
            Map<String,String> wrd = new HashMap<>();
            wrd.put("answerID", cursorAnswers.getString(cursorAnswers.getColumnIndex(columnAnswersID)));
            String meaning ="", sep ="";
            // Joins the non-empty answer columns with newlines: Trans1 "a" and Trans2 "b" give
            // "a\nb", while an empty or null Trans2 gives just "a".
            for (String columnAnswer : columnAnswers) {
                if (cursorAnswers.getString(cursorAnswers.getColumnIndex(columnAnswer)) != null)
                    if (!cursorAnswers.getString(cursorAnswers.getColumnIndex(columnAnswer)).equals("")) {
                        meaning += sep + cursorAnswers.getString(cursorAnswers.getColumnIndex(columnAnswer));
                        sep = "\n";
                    }
            }
            wrd.put("value", meaning);
            result.add(wrd);
            cursorAnswers.moveToNext();
        }
        return result;
    }
    private void getAnswersCursor(){
        int i =  1000;
        // The first part returns the correct row for the current question. The second adds up to 5
        // random rows whose id differs and is no greater than 1000, and whose first answer column
        // differs from the correct one, so no distractor repeats the correct text.
        String sql = "Select * from (Select *, Random() from " + tableAnswers + " where " + columnAnswersID +" = "+
                questionID +") Union Select * from (Select *, Random() from " + tableAnswers + " where " + columnAnswersID +
                " <>" + questionID +" and "+columnAnswersID+" <= "+i+" and "+ columnAnswers[0]+
                " <>  (Select "+columnAnswers[0]+" from " + tableAnswers + " where " + columnAnswersID + " = "+questionID+
                ") Order by Random()  Limit 5)";

        // Answers always come from the main database, whatever dbhelp is.
        cursorAnswers = DBWork.getTable(context, Prefs.DBMAIN, sql);

        // No rows, not even the correct one, means the question id was not found; the SQL and the
        // count go into the exception.
        if (cursorAnswers ==null || cursorAnswers.getCount()==0)
            throw new IllegalStateException(sql+"|"+(cursorAnswers == null ? "null" : cursorAnswers.getCount()));

    }
    public Cursor getCursorQuestions(){
        return cursorQuestions;
    }
    public Cursor getCursorAnswers(){
        return cursorAnswers;
    }

    public boolean checkAnswer(int id){
        // Correct when the chosen answerID equals the current question id, which the correct
        // answer row carries in columnAnswersID.
        return (id == questionID);
    }
    public void closeTest(){
        // After this neither cursor can be read, so this Test cannot be reused.
        cursorQuestions.close();
        cursorAnswers.close();
    }

}
