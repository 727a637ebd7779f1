/*
 * Static helpers that read and write the Firebase Realtime Database under the ID from
 * User.getInstance().getFacebookUserID(); each method that needs it returns without doing anything
 * when it is null, while saveAppError uses "unknown". Writes are not awaited and report no
 * failure. Reads use single-value listeners and hand results to the callback interfaces; every
 * onCancelled is empty, so a failed read never reaches its callback. Learned and failed word ids
 * are kept as one comma-separated string that getUserStat parses and saveUserResults merges and
 * rewrites. The leaderboard is read by getLeaders, which calls getUserPosition when the user is
 * not in the top list.
 */
package com.mirobex.a1000words;

import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.mirobex.flashcardcommon.DateHelper;
import com.mirobex.flashcardcommon.Leader;
import com.mirobex.flashcardcommon.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseHelper {

    /**
     * These names define the database layout: users/<uid>/... for per-user data, leaders/<uid> for
     * leaderboard entries, score/<uid> for plain scores, scores/<year>/<month>/<score>/<uid> as an
     * index, and errors/<device> for error reports.
     */
    private final static String USERS_NODE="users";
    private final static String TIME_KEY="time";
    private final  static String ADS_NODE="ads";
    /**
     * Prefixes joined with Prefs.langcode, so each learning language keeps its own word list and
     * id lists.
     */
    private final static String OWN_WORDS_NODE = "my_words_";
    private final static String SCORE_NODE="score";
    private final static String SCORE_KEY=SCORE_NODE;
    private final static String QUIZ_NODE="quiz";
    private final static String RESULT_KEY="result";
    private final static String FAILED_NODE_SUFFIX ="failed_";
    private final static String LOCALE_KEY="locale";
    private static final String ERROR_NODE="errors";
    private static final String LEADERS_NODE="leaders";
    private final static String FRIENDS_NODE="friends";
    private final static String LASTNAME_KEY="lastname";
    private final static String NAME_KEY="name";
    private final static String EMAIL_KEY="email";
    private static final String SCORES_NODE= "scores";
    /**
     * How many of the highest scores getLeaders fetches.
     */
    private static final int LEADERS_NUM = 200;
    private static final String INFO_NODE = "info";

    final static String LEARNED_NODE_SUFFIX = "learned_";
    // Database keys may not hold these characters, so an own word's key has them as %XX.
    private static final String KEY_CHARS = ".#$[]/";

    public interface ICloudLeaders {
        void OnGetLeaders(ArrayList<Leader> leaders);
    }

    public interface ICloudStats
    {
          void OnGetUserStats(ArrayList<Long> idFromDatabase);
    }
    public interface ICloudWords
    {
        void OnGetUserWords(ArrayList<FlashCard> words);
    }

    /**
     * Writes val under nodename/<uid>, going one or two levels deeper by key and node; e.g.
     * ("users", "quiz", "time", v) writes users/<uid>/quiz/time. A node given with no key is
     * ignored and val replaces everything under nodename/<uid>.
     */
    public static void cloudSaveVal(String nodename, String node, String key, Object val)
    {
        String uid = User.getInstance().getFacebookUserID();
        if(uid == null) return;

        DatabaseReference refRoot = FirebaseDatabase.getInstance().getReference().child(nodename);

        if(node != null && key != null)
        {
            refRoot.child(uid).child(node).child(key).setValue(val);
        }
        else if(key != null)
        {
            refRoot.child(uid).child(key).setValue(val);
        }
        else
        {
            refRoot.child(uid).setValue(val);
        }
    }

    /**
     * Follows cloudSaveVal's path rules but removes the value; with both node and key null the
     * whole nodename/<uid> entry is removed.
     */
    public static void cloudDeleteVal(String nodename, String node, String key)
    {
        String uid = User.getInstance().getFacebookUserID();

        if(uid == null)
            return;

        DatabaseReference refRoot = FirebaseDatabase.getInstance().getReference().child(nodename);

        if(node != null && key != null)
        {
            refRoot.child(uid).child(node).child(key).removeValue();
        }
        else if(key != null)
        {
            refRoot.child(uid).child(key).removeValue();
        }
        else
        {
            refRoot.child(uid).removeValue();
        }
    }

    public static void saveUserInfo(User user)
    {
        cloudSaveVal(USERS_NODE,null,INFO_NODE,user);
    }

    public static void saveAds()
    {
        cloudSaveVal(USERS_NODE,ADS_NODE,TIME_KEY, ServerValue.TIMESTAMP);
    }

    public static void saveUserWord(FlashCard card)
    {
        // The card is keyed by its encoded word, which getUserWords decodes back into the card's
        // word.
        cloudSaveVal(USERS_NODE, OWN_WORDS_NODE+Prefs.langcode,wordKey(card.getWord(), false),card);
    }

    public static void deleteUserWord(String key)
    {
        // key is the plain word; it is encoded the same way as in saveUserWord so the same child
        // is removed.
        cloudDeleteVal(USERS_NODE, OWN_WORDS_NODE+Prefs.langcode,wordKey(key, false));
    }

    // Turns a word into its key, or with decode a key back into its word.
    static String wordKey(String text, boolean decode)
    {
        // Each listed character is replaced with a percent sign and its two-digit upper-case hex
        // code, e.g. "a.b/c" becomes "a%2Eb%2Fc", and decode reverses it.
        for (char c : KEY_CHARS.toCharArray()) {
            String code = String.format("%%%02X", (int) c);
            text = decode ? text.replace(code, String.valueOf(c)) : text.replace(String.valueOf(c), code);
        }
        return text;
    }

    public static void saveScore(Leader leader)
    {
        String uid = User.getInstance().getFacebookUserID();
        if(uid == null) return;

        DatabaseReference refLeaders = FirebaseDatabase.getInstance().getReference().child(LEADERS_NODE);

        // One score goes to four places: the Leader object under leaders, the plain score under
        // score/<uid>, an index entry holding the server time under
        // scores/<year>/<month>/<score>/<uid>, and result and time under users/<uid>/quiz.
        refLeaders.child(uid).setValue(leader);
        cloudSaveVal(SCORE_NODE,null,null,leader.getScore());

        refLeaders = FirebaseDatabase.getInstance().getReference().child(SCORES_NODE);
        refLeaders.child(String.valueOf(leader.getYear())).child(String.valueOf(leader.getMonth())).child(String.valueOf(leader.getScore())).child(uid).setValue(ServerValue.TIMESTAMP);

        cloudSaveVal(USERS_NODE,QUIZ_NODE,RESULT_KEY,leader.getScore());
        cloudSaveVal(USERS_NODE,QUIZ_NODE,TIME_KEY,leader.gettime());
    }

    public static void saveUserResults(int count,List<Long> ids, boolean isLearned)
    {
        String uid = User.getInstance().getFacebookUserID();
        // Picks learned_<lang> or failed_<lang>; an empty id list writes nothing, not even the
        // count.
        String node = (isLearned?LEARNED_NODE_SUFFIX:FAILED_NODE_SUFFIX)+ Prefs.langcode;

        if(uid == null) return;
        if(ids.size() == 0) return;

        if(isLearned) cloudSaveVal(USERS_NODE,"count",Prefs.langcode,count);

        // Read, merge, then write: the stored ids are fetched first, so nothing is saved if
        // getUserStat finds no user id or the read is cancelled.
        getUserStat(node, new FirebaseHelper.ICloudStats() {
            @Override
            public void OnGetUserStats(ArrayList<Long> idFromDatabase) {

                if(idFromDatabase == null)
                    idFromDatabase = new ArrayList<Long>();

                // Removing then adding moves ids seen again to the end with one copy each; stored
                // 3, 5, 7 plus new 5, 9 gives 3, 7, 5, 9.
                idFromDatabase.removeAll(ids);
                idFromDatabase.addAll(ids);

                // List.toString gives "[3, 7, 5, 9]"; stripping the brackets leaves "3, 7, 5, 9",
                // the comma-separated form getUserStat splits and trims.
                cloudSaveVal(USERS_NODE,node,"id",idFromDatabase.toString().replace("]", "").replace("[", "").trim());
            }
        });
    }

    public static void saveAppError(Context context, Exception error)
    {
        // Reports are grouped by the device's ANDROID_ID, with the user ID or "unknown" recorded
        // beside them.
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String user = User.getInstance().getFacebookUserID();
        user = user == null?"unknown":user;

        DatabaseReference refErrors = FirebaseDatabase.getInstance().getReference().child(ERROR_NODE).child(device);
        refErrors.child(user).setValue(user);
        // Keyed by version code and the date string, so a second error with the same date string
        // replaces the first.
        refErrors.child("ver:"+BuildConfig.VERSION_CODE).child(DateHelper.getStringDate()).setValue(error.toString());
    }

    public static void getLeaders(ICloudLeaders callback)
    {
        final String uid = User.getInstance().getFacebookUserID();
        if(uid == null) return;

        final ArrayList<Leader> listOfLeaders = new ArrayList<Leader>();

        DatabaseReference refLeaders = FirebaseDatabase.getInstance().getReference().child(LEADERS_NODE);
        // orderByChild with limitToLast returns the LEADERS_NUM entries with the highest score
        // child; each snapshot key is the user id, copied into its Leader.
        refLeaders.orderByChild("score").limitToLast(LEADERS_NUM).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                boolean isUserInTop = false;

                for(DataSnapshot ds: dataSnapshot.getChildren())
                {
                    Leader leader = ds.getValue(Leader.class);
                    if(leader != null) {

                        leader.setId(ds.getKey());
                        listOfLeaders.add(leader);
                        if(leader.getId().equals(uid))
                            isUserInTop = true;
                    }
                }

                // Re-sorted with Leader's own ordering before delivery.
                Collections.sort(listOfLeaders);

                // If the user is outside the top list, getUserPosition appends an entry for them
                // before the callback runs, so the list then has one more element.
                if(isUserInTop)
                    callback.OnGetLeaders(listOfLeaders);
                else
                    getUserPosition(listOfLeaders,callback);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    public static void getUserPosition(final ArrayList<Leader> listOfLeaders, final ICloudLeaders callback)
    {
        final String uid = User.getInstance().getFacebookUserID();
        if(uid == null) return;

        DatabaseReference refLeaders = FirebaseDatabase.getInstance().getReference().child(SCORE_NODE);
        // Reads every child of the score node to rank the user among all scores, not only the top
        // list.
        refLeaders.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                ArrayList<Integer> scores = new ArrayList<>();
                int score = -1;

                for(DataSnapshot ds: dataSnapshot.getChildren()) {

                    Integer val = ds.getValue(Integer.class);
                    scores.add(val);
                    if(ds.getKey() != null && ds.getKey().equals(uid) && val != null)
                            score = val;
                }

                Collections.sort(scores,Collections.reverseOrder());
                // Scores are sorted high to low, so position is one-based; with scores 90, 75,
                // 75, 40 a score of 75 gives 2. A user without a score keeps -1, which is not in
                // the list, so the position is 0 (not set).
                int position = scores.indexOf(score)+1;

                User user = User.getInstance();
                // The appended entry carries the user's names and ID, the score found (-1 if
                // none), Prefs.QUIZTIME and the system locale in lower case.
                Leader leader = new Leader(user.getLastName(),user.getName(),user.getFacebookUserID(),0,score,Prefs.QUIZTIME,Resources.getSystem().getConfiguration().locale.toString().toLowerCase());
                leader.setPosition(position);
                listOfLeaders.add(leader);

                callback.OnGetLeaders(listOfLeaders);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {}
        });
    }

    public static void getUserWords(final ICloudWords callback)
    {
        final String uid = User.getInstance().getFacebookUserID();
        if(uid == null) return;

        // Reads the current language's own-words list; the callback gets an empty list when there
        // are none.
        DatabaseReference refWords = FirebaseDatabase.getInstance().getReference().child(USERS_NODE).child(uid).child(OWN_WORDS_NODE+Prefs.langcode);
        final ArrayList<FlashCard> listOfWords=new ArrayList<>();

        refWords.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                for(DataSnapshot ds:dataSnapshot.getChildren())
                {
                    FlashCard fc = ds.getValue(FlashCard.class);
                    if(fc != null) {
                        fc.setWord(wordKey(ds.getKey(), true));
                        listOfWords.add(fc);
                    }
                }

                callback.OnGetUserWords(listOfWords);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    public static void getUserStat(String key, final ICloudStats callback)
    {
        String uid = User.getInstance().getFacebookUserID();
        if(uid == null) return;

        DatabaseReference refStat = FirebaseDatabase.getInstance().getReference().child(USERS_NODE).child(uid).child(key);
        refStat.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                // The ids are stored as one comma-separated string in the id child; when it is
                // missing the callback gets null, which saveUserResults treats as an empty list.
                String val = dataSnapshot.child("id").getValue(String.class);
                if(val == null)
                {
                    callback.OnGetUserStats(null);
                    return;
                }

                String[] strArray = val.split(",");
                ArrayList<Long> idArray = new ArrayList<>();

                for(String str:strArray)
                {
                     idArray.add(Long.parseLong(str.trim()));
                }

                callback.OnGetUserStats(idArray);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
