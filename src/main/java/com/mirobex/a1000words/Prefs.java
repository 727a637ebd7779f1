/*
 * Holds app-wide settings as static fields, SQL templates and the patterns for table and database
 * names, and moves settings between those fields and a private SharedPreferences file named by
 * PREFFILE, where every value is stored as a string. Within this class, savePrefs and readPrefs
 * are the only code that touches that file. The is... helpers and showHelp parse single entries on
 * demand, while updatePrefs reloads the cached fields, loads typefaces from assets and derives the
 * language-specific table and database names. saveDefaults writes a full default set and then
 * calls updatePrefs, so the statics match what was just stored.
 */
package com.mirobex.a1000words;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.mirobex.flashcardcommon.DateHelper;

import java.util.Date;
import java.util.Locale;

public class Prefs
{
    static final int answerlightdelay = 400; // delay of answer highlighting
    static final String AD_VALUE = "true";
    static final String PREFTTSENABLED = "tts";
    static final String ENGINE_URI = "market://details?id=com.google.android.tts";
    static final String PREFERRED_TTS = "com.google.android.tts";
    static final String PREFDOWNLOAD = "DownloadTTS";
    static final String WDG = "WDG";
    static final String WDG_VALUE = "false";
    static final String PREFNODOWNLOADTTS = "downloadTTS";
    static final String ADSTATE = "adstate";
    static final String ADSLASTDATE = "adslastdate";
    static final String ADSCOUNTER = "adscounter";
    static final String PREFSHOWNOTIFY = "notify";
    static final String PREFRATEAPP = "rateapp";
    /**
     * Daily ad limit used by getadtimeout: once the stored counter reaches 2 on the same day, the
     * timeout is reported as active.
     */
    static final int ADSPERDAY= 2 ;
    public static final String LOGTAG = "MandrakeLog";
    @SuppressLint("StaticFieldLeak")
    static Typeface tfMarker;
    @SuppressLint("StaticFieldLeak")
    static Typeface tfUnderdog;
    @SuppressLint("StaticFieldLeak")
    static Typeface tfLCD;
    static Typeface tfLed;
    @SuppressLint("StaticFieldLeak")
    static Typeface tfScript;
    static Typeface tfLEDindicator;
    /**
     * Starts at 32 and is reset to 32 on every updatePrefs call, which lowers it to 26 for the
     * "uk" and "ru" languages.
     */
    static float ledFontSize = 32;

    /**
     * Query templates are filled with String.format, and table and column names are substituted as
     * plain text, so each argument must already be valid SQL.
     */
    static final String QSLCTALL = " SELECT * FROM %s ";
    static final String QSLCTWHERE = " SELECT * FROM %s WHERE %s = %s ";
    static final String QSLCTWHERENOTIN =" SELECT * FROM %s WHERE %s NOT IN %s ";
    static final String QSLCTWHEREISNOT =" SELECT * FROM %s WHERE %s IS NOT %s";
    static final String QSLCTWHERE1 = " SELECT %s FROM %s WHERE  %s = %s ";
    static final String QSLCTWHERE2 = " SELECT * FROM %s, %s WHERE %s = %s ";
    /**
     * %1$s and %2$s reuse the first and second arguments, so two table names fill all four slots;
     * with ("Trans_uk", "Stats_uk") the condition becomes Words._id = Trans_uk.EngID AND Words._id
     * <> Stats_uk.EngID.
     */
    static final String QSLCTWHERE3 = "SELECT * FROM Words,  %s, %s WHERE Words._id = %1$s.EngID AND Words._id <> %2$s.EngID ";
    static final String QWORDSREPEATALL = "SELECT * FROM Words,  %s, %s WHERE Words._id = %1$s.EngID  AND Words._id = %2$s.EngID  ";
    /**
     * Ordinary %s specifiers are numbered only among themselves, ignoring the indexed ones, so the
     * trailing Datetime('%s') takes the third argument and the first two are the table names.
     */
    static final String QWORDSREPEAT = "SELECT * FROM Words,  %s, %s WHERE Words._id = %1$s.EngID AND %1$s.Skip <> 1 AND Words._id = %2$s.EngID AND %2$s.Date < Datetime('%s') ";
    /**
     * %d selects one of the TEST1..TEST4 columns created by TMPTESTS; for example, 2 yields the
     * ids of Tests rows whose TEST2 value is above zero.
     */
    static final String QSELECTTEST = " (SELECT _id FROM Tests WHERE Tests.TEST%d > 0)";
    static final String QFILTER1 = " AND %s.Skip = 0 AND Words._id NOT IN (SELECT %2$s.EngID FROM %2$s) ";
    static final String QFILTER2 = " AND %1$s.Skip <> 1 AND Words._id = %2$s.EngID AND %2$s.Date < Datetime('%3$s') ";
    static final String QFILTER3 = " AND Words._id <> %2$s.EngID ";
    /**
     * The doubled %% prints a literal %, making a prefix match: ("Words", "Word", "ab") gives AND
     * Words.Word LIKE 'ab%'.
     */
    static final String QFILTER4 = " AND %s.%s LIKE '%s%%'";
    static final String QFILTER5 = " AND %s <> %s";
    static final String QFILTER6 = " AND %s = %s";
    static final String QFILTER7 = " AND %s IN (%s)";
    static final String LIMIT = "LIMIT ";
    /**
     * Indexed by the stored PREFORDER value in updatePrefs, so that value must be 0 to 3. Every
     * ordering sorts by Skip ascending first, so rows with Skip 0 come before skipped ones.
     */
    static final String ORDERQUERY[] = {
            " ORDER BY Skip asc, Random() ",
            " ORDER BY Skip asc, Rank ",
            " ORDER BY Skip asc, _ID ",
            " ORDER BY Skip asc, Type " };
    /**
     * Holds the random ordering until updatePrefs replaces it with the stored choice.
     */
    static String order = ORDERQUERY[0];

    static final String QDROPTABLE = "DROP TABLE %s";
    static final String QSTARTAGAIN = "UPDATE %s SET SKIP = 0";

    // Common Column names
    static final String COL_ID = "_id";
    static final String COL_ENGID = "EngID";
    static final String COL_Skip = "Skip";

    // ---------------------------------------------------------------------------------------
    // Create table SQL states
    static final String TMPWORD = "CREATE TABLE 'Words'"
            + "('_id' INTEGER NOT NULL PRIMARY KEY , 'Word' TEXT NOT NULL, "
            + "'Word2' TEXT,'Transcription' TEXT, "
            + "'Type' TEXT,'Rank' INTEGER, 'Frequency' INTEGER,"
            + "'Class' INTEGER, 'Subclass' INTEGER,"
            + "'Pic' BLOB, 'Sound'	BLOB, "
            + "'Skip0' INTEGER DEFAULT 0, "
            + "'Stage' INTEGER DEFAULT 0, "
            + "'Syn' INTEGER "
            + ") ;";

    static final String COL_Type = "Type";
    static final String COL_RANK = "Rank";
    static final String COL_FREQ = "Frequency";
    static final String COL_WORD = "Word";
    static final String COL_TRANSCRIPTION = "Transcription";
    static final String COL_STAGE = "Stage";

    static final String TBWORDS = "Words";

    /**
     * Each TESTn column is paired with a RESn column for n from 1 to 4, matching TESTSNUM and the
     * %d in QSELECTTEST.
     */
    static final String TMPTESTS = "CREATE TABLE Tests ('_id' INTEGER NOT NULL, 'Fail' INTEGER DEFAULT 0, "
            + "'TEST1' INTEGER DEFAULT 0, 'RES1' INTEGER DEFAULT 0, 'TEST2' INTEGER DEFAULT 0, 'RES2' INTEGER DEFAULT 0, "
            + "'TEST3' INTEGER DEFAULT 0, 'RES3' INTEGER DEFAULT 0, 'TEST4' INTEGER DEFAULT 0, 'RES4' INTEGER DEFAULT 0);";

    static final String TBTESTS = "Tests";
    static final String COL_EXTRA2 = "Xtr2";
    static final String COL_EXTRA1 = "Xtr1";
    static final String COL_DATE = "Date";

    static final String COL_TEST = "Test";
    static final String COL_TESTRSLT = "Res";
    static final String COL_OWN = "Own";
    static final String COL_ARTICLE = "Article1";
    static final String COL_FAIL = "Fail";

    /**
     * The %s is the per-language table name, such as Trans_uk; EngID holds the Words._id that the
     * join templates match against.
     */
    static final String TMPTRANS = "CREATE TABLE  %s ('_id' INTEGER NOT NULL PRIMARY KEY , 'EngID' INTEGER NOT NULL, "
            + "'Trans1'	TEXT NOT NULL,"
            + "'Trans2'	TEXT,"
            + "'Trans_other'	TEXT, 'Xtr1' TEXT, 'Xtr2' TEXT, 'Article1' TEXT, 'Skip' INTEGER DEFAULT 0, 'Own' INTEGER DEFAULT 0);";
    static final String COL_Trans1 = "Trans1";
    static final String COL_Trans2 = "Trans2";

    // Create table SQL states END
    //-----------------------------------------------------

    static final String DBNAME = "dbname";
    /**
     * Defaults for "uk". updatePrefs rebuilds these from TBSTAT_ and TBTRANS_ plus the language
     * code.
     */
    static String tbstats = "Stats_uk";
    static String tbtrans = "Trans_uk";

    static final String DBMAIN = "learn_eng.db";
    /**
     * Formatted with the language code, so "uk" gives tmp_uk.db; DBREP_ works the same way for
     * rep_... files.
     */
    static final String DBTEMP_ = "tmp_%s.db";
    static String dbtemp = "tmp_uk.db";
    static final String DBREP_ = "rep_%s.db";
    static String dbrep = "rep_uk.db";
    static final String TBSTAT_ = "Stats_";
    static final String TBTRANS_ = "Trans_";

    /**
     * Kept as strings so they can be substituted directly into the query templates.
     */
    static final String SKIPTRUE = "1";
    static final String SKIPFALSE = "0";

    /**
     * Filled by updatePrefs from PREFLASTQUIZDATE; saveDefaults always resets that key to the same
     * fixed text.
     */
    static String lastquizdate;
    static final String PREFLASTQUIZDATE = "lastquizdate";

    static final String PREFFILE = "prefs.ini";
    static final String PREFLIMIT = "limit";
    static final String PREFHELP1 = "help1";
    static final String PREFHELP2 = "help2";
    static final String PREFHELP3 = "help3";
    static final String PREFHELP4 = "help4";
    static final String PREFHELP6 = "help6";
    static final String PREFHELP7 = "help7";
    static final String PREFLANGCODE = "langcode";
    static final String PREFORDER = "order";
    static public String langcode="uk";
    static final String PREFREGFONT = "regfont";
    static final String PREFREGFONT2 = "regfont2";
    static final String PREFSHWTRNSLT = "shwtrnslt";
    static final String MODE = "MODE";
    static final String QUERY = "query";
    static final String PREFACCENT = "accent";

    static boolean showSkipOnRepeat=true;

    static final String PREFFINAL = "final";
    static final String PREFTEXTINC = "textinc";
    static final String PREFFILTER = "filterown";
    static final String PREFLOGIN = "login";
    static final String PASSDATE_KEY = "passdate";
    static final String PREFWATCHAD = "watchAD;";
    static final String PREFWATCHAD2 = "watchAD2";

    static final String CARDLIST = "CARDLIST";
    static final String PREFLASTDATEOFUSE = "lastdate";

    /**
     * Matches the "15" that saveDefaults stores and that updatePrefs falls back to.
     */
    static int textinc = 15;
    static final int FONTSTEP = 5;
    static final int CAPTIONSIZE = 18;

    static final String POSITION = "position";
    static final String FAILED = "failed";
    static final String PASSVAL = "5";
    static final String FAILVAL = "2";
    static final int QUIZTIME = 300;
    static final int QUIZDISABLEDTIME = 3600;
    static final int QUIZQUESTIONSNUM = 100;
    static final int QUIZFAILALLOWED = 1;

    static final int wordsmin = 3;
    static final int wordsmax = 50;
    static final int delay1 = 1000;
    static final int delay2 = 500;
    static final int spkdelay = 700;
    static final int lim2 = 1000;
    static final int lim3 = 5;
    static final int TTSINITWAIT = 20000;

    // testing related
    static final int TESTENDEDIMG = android.R.drawable.ic_menu_myplaces;
    static final int TESTSTARTEDIMG = android.R.drawable.ic_popup_sync;
    static final int FAILALLOWED = 1;
    static final int KEEP_LEAD_RES = 3;
    static final int TESTSNUM = 4;
    //REPETITION PERIODS
    static final int REPPERIOD0 = 0;
    static final int REPPERIOD1 = 1;
    static final int REPPERIOD2 = 7;
    static final int REPPERIOD3 = 30;
    static final int REPPERIOD4 = 365;
    static final int level1 = 300;
    static final int level2 = 600;
    static final int level3 = 900;

    static final int ratelvl = 100;
    static final boolean preload = true;

    static final int ADVFREQ = 1;
    static boolean adtimeout = false;

    static final int NOHINTSMLTPL = 3;
    static final String PREFVIBRENABLED = "VIBRO";
    static final int MAXFONTDEC = 5;
    static final int MAXFONTINC = 30;
    static final String LEARNED_KEY = "0";


    /**
     * Created eagerly. The instance methods are reached through getInstance, but every setting
     * they change is static and shared.
     */
    private static Prefs ourInstance = new Prefs();
    static int accent = 0;

    /**
     * Holds 2 only until updatePrefs runs; after that, a missing stored value gives 0.
     */
    static int ownFilter = 2;
    static int localChanged = 0;
    static int lim1 = 10;

    static boolean vibro = true;
    static boolean regfont = true;
    static boolean regfont2 = true;
    static boolean shwtrnslt = true;
    static boolean shownotify = true;
    static boolean help1 = true;
    static boolean help2 = true;
    static boolean help3 = true;
    static boolean help4 = true;
    static boolean help6 = true;
    static boolean help7 = true;
    static boolean ttsenabled = true;
    static boolean rateapp = true;

    private Prefs()
    {
    }
    public static Prefs getInstance() {
        return ourInstance;
    }

    /**
     * The key passed in is both the preference read, defaulting to "true", and the helpID extra
     * sent to HelpDlg. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the dialog. The
     * flag is not cleared here, so the help shows again until other code stores a different value
     * under that key.
     */
    public static boolean showHelp(Context context, String str)
    {
        if(Boolean.parseBoolean(readPrefs(context, str, "true")))
        {
            Intent newintent = new Intent(context, HelpDlg.class);
            newintent.putExtra("helpID", str);
            newintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newintent);
            return true;
        }else {return false;}

    }
    /**
     * Divides the longer screen side in pixels by four times the density in dpi: 1920 pixels at
     * 480 dpi gives 1920 / 1920 = 1.0, and a lower density at the same size gives a larger
     * multiplier.
     */
    public float getFontMultiplier(Context context)
    {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        Resources r = context.getResources();
        int dpi = r.getDisplayMetrics().densityDpi;
        int pixels = (width >height) ? width : height; // max
        return pixels / (dpi * 4.0F);
    }
    /**
     * commit writes synchronously and returns whether the write succeeded, unlike apply.
     */
    public static Boolean savePrefs(Context myContext, String key, String value)
    {
        SharedPreferences sp = myContext.getSharedPreferences( Prefs.PREFFILE,Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(key, value);
        return ed.commit();
    }
    /**
     * A stored empty string and a missing key look the same, so both return defvalue; an empty
     * value can't override a default.
     */
    public static String readPrefs(Context myContext, String key, String defvalue)
    {
        SharedPreferences sp = myContext.getSharedPreferences( Prefs.PREFFILE,Context.MODE_PRIVATE);
        String result = sp.getString(key, "");
        if (result == null || result.equals("")) {result = defvalue;}
        return result ;
    }
    /**
     * Boolean.parseBoolean is true only for "true" in any letter case, so any other stored text
     * reads as disabled.
     */
    public static boolean isTtsEnabled(Context context) { return Boolean.parseBoolean(Prefs.readPrefs(context, Prefs.PREFTTSENABLED, "true")); }
    public static boolean isWdgenabled(Context context) {return Boolean.parseBoolean(Prefs.readPrefs(context, Prefs.WDG, "false")); }
    public static boolean isAdenabled(Context context) { return Boolean.parseBoolean(Prefs.readPrefs(context, Prefs.ADSTATE, "true")); }
    public static boolean isVibroEnabled(Context context) { return Boolean.parseBoolean(Prefs.readPrefs(context, Prefs.PREFVIBRENABLED, "true")); }
    /**
     * Only a stored "1" selects US English; "0", the default, and any other value give UK English.
     */
    public static Locale getTTSLocale(Context context)
    {
        String st = Prefs.readPrefs(context, Prefs.PREFACCENT, "0");
        if (st.equals("1"))
        { return Locale.US; }
        else
        { return Locale.UK; }
    }
    /**
     * The counter is compared only when the stored last-ad date is today according to
     * DateHelper.isToday. For example, a counter of "2" gives true and "1" gives false. On any
     * other day the result is false, without resetting the stored counter. The result is also
     * cached in the static adtimeout.
     */
    public boolean getadtimeout(Context context)
    {
        if(DateHelper.isToday(Prefs.readPrefs(context, Prefs.ADSLASTDATE,"1534944971053" )))
        {
            // The stored counter must be a decimal integer string, or parseInt throws
            // NumberFormatException.
            int i = Integer.parseInt(Prefs.readPrefs(context, Prefs.ADSCOUNTER, "0"));
            adtimeout =  i>=ADSPERDAY;
        }
        else
        {
            adtimeout = false;
        }
        return adtimeout;
    }

    /**
     * Must run before the cached statics or typefaces are used, since those fields otherwise keep
     * their compile-time defaults or stay null. Each call reloads all five fonts from assets.
     */
    public void updatePrefs(Context context)
    {
        tfMarker = Typeface.createFromAsset(context.getAssets(), "fonts/PermanentMarker.ttf");
        tfUnderdog = Typeface.createFromAsset(context.getAssets(), "fonts/Underdog-Regular.ttf");
        tfLCD = Typeface.createFromAsset(context.getAssets(), "fonts/LCD-7.ttf");
        tfLed = Typeface.createFromAsset(context.getAssets(), "fonts/LED.ttf");
        tfScript = Typeface.createFromAsset(context.getAssets(), "fonts/Script.ttf");

        // Reset to LED at 32 on each call so that switching away from "uk" or "ru" drops the LCD
        // font chosen earlier.
        tfLEDindicator = tfLed;
        ledFontSize = 32;
        help1 = Boolean.parseBoolean(readPrefs(context, PREFHELP1, "true"));
        help2 = Boolean.parseBoolean(readPrefs(context, PREFHELP2, "true"));
        help3 = Boolean.parseBoolean(readPrefs(context, PREFHELP3, "true"));
        help4 = Boolean.parseBoolean(readPrefs(context, PREFHELP4, "true"));
        help6 = Boolean.parseBoolean(readPrefs(context,PREFHELP6, "true"));
        help7 = Boolean.parseBoolean(readPrefs(context, PREFHELP7, "true"));

        regfont = Boolean.parseBoolean(readPrefs(context, PREFREGFONT, "true"));
        regfont2 = Boolean.parseBoolean(readPrefs(context, PREFREGFONT2, "true"));
        shownotify = Boolean.parseBoolean(readPrefs(context, Prefs.PREFSHOWNOTIFY, "true") );
        rateapp = Boolean.parseBoolean(readPrefs(context, PREFRATEAPP, "true"));
        shwtrnslt = Boolean.parseBoolean(readPrefs(context, PREFSHWTRNSLT, "true"));

        ttsenabled = Boolean.parseBoolean(readPrefs(context, PREFTTSENABLED, "true"));
        // The accent, limit, order, text size and filter entries must parse as integers, or
        // parseInt throws and the fields after that point keep their old values.
        accent = Integer.parseInt(readPrefs(context, PREFACCENT, "0"));
        // With nothing stored, the device language in lower case is used, which can be a code that
        // the switch below sends to its default branch.
        langcode = readPrefs(context, PREFLANGCODE, Locale.getDefault().getLanguage().toLowerCase());
        lim1 = Integer.parseInt(readPrefs(context, PREFLIMIT, "10"));
        order = ORDERQUERY[ Integer.parseInt(readPrefs(context, PREFORDER, "0"))];
        textinc = Integer.parseInt(readPrefs(context, PREFTEXTINC, "15"));
        ownFilter = Integer.parseInt(readPrefs(context, PREFFILTER, "0"));
        lastquizdate = readPrefs(context, PREFLASTQUIZDATE, "1534944971053");
        // Derived names follow the code: "ru" gives Trans_ru, Stats_ru, tmp_ru.db and rep_ru.db.
        tbtrans = TBTRANS_ + Prefs.langcode;
        tbstats = TBSTAT_ + Prefs.langcode;
        Prefs.dbtemp = String.format(Prefs.DBTEMP_,Prefs.langcode);
        Prefs.dbrep = String.format(Prefs.DBREP_,Prefs.langcode);

        // "uk" and "ru" switch the indicator font to LCD at size 26; "pl", "de" and "es" keep both
        // the LED font and the derived names. Any other code keeps langcode itself but replaces
        // all four names.
        switch(Prefs.langcode)
        {
            case "uk":
                tfLEDindicator = Prefs.tfLCD;
                Prefs.ledFontSize = 26;
                break;
            case "pl":
                break;
            case "ru":
                tfLEDindicator = Prefs.tfLCD;
                Prefs.ledFontSize = 26;
                break;
            case "de":
            case "es":
                break;
            default:
                // For an unlisted language, the four names are rebuilt from the entry at index 2
                // of the R.array.langcode resource instead of from langcode.
                tbtrans = TBTRANS_ + context.getResources().getStringArray(R.array.langcode)[2];
                tbstats = TBSTAT_ + context.getResources().getStringArray(R.array.langcode)[2];
                Prefs.dbtemp = String.format(Prefs.DBTEMP_, context.getResources().getStringArray(R.array.langcode)[2]);
                Prefs.dbrep = String.format(Prefs.DBREP_, context.getResources().getStringArray(R.array.langcode)[2]);
        }
    }
    /**
     * Some keys are written from the current static values, such as the help flags, filter, TTS
     * and font flags. Others are fixed: text size 15, accent 0, order 0, ads enabled, widget off
     * and ad counter 0. The language comes from the device locale.
     */
    public void saveDefaults(Context context)
    {
        final Locale l = Locale.getDefault();
        savePrefs(context, PREFHELP1, String.valueOf(help1));
        savePrefs(context, PREFHELP2, String.valueOf(help2));
        savePrefs(context, PREFHELP3, String.valueOf(help3));
        savePrefs(context, PREFHELP4, String.valueOf(help4));
        savePrefs(context,PREFHELP6, String.valueOf(help6));
        savePrefs(context, PREFHELP7, String.valueOf(help7));
        savePrefs(context, PREFTEXTINC, "15");
        savePrefs(context, PREFSHWTRNSLT, String.valueOf(shwtrnslt));
        savePrefs(context, PREFACCENT, "0");
        savePrefs(context, PREFLANGCODE, l.getLanguage().toLowerCase());
        savePrefs(context, PREFORDER, "0");
        savePrefs(context, PREFFILTER, String.valueOf(ownFilter));
        savePrefs(context,PREFTTSENABLED, String.valueOf(ttsenabled));
        savePrefs(context, PREFREGFONT, String.valueOf(regfont));
        savePrefs(context, PREFREGFONT2, String.valueOf(regfont2));
        savePrefs(context, Prefs.PREFSHOWNOTIFY, String.valueOf(shownotify));
        savePrefs(context, PREFLIMIT, String.valueOf(lim1));
        savePrefs(context, Prefs.PREFVIBRENABLED, String.valueOf(vibro));
        savePrefs(context,  Prefs.PREFLASTQUIZDATE, "1534944971053");
        // The time of use is stored as epoch milliseconds in decimal text.
        savePrefs(context, Prefs.PREFLASTDATEOFUSE,String.valueOf((new Date()).getTime()) );
        savePrefs(context, ADSLASTDATE, "1534944971053");
        savePrefs(context, ADSTATE,"true");
        savePrefs(context, WDG, "false");
        savePrefs(context, ADSCOUNTER,"0");
        savePrefs(context, PREFRATEAPP, String.valueOf(rateapp));
        Log.d(Prefs.LOGTAG, "Save default prefs");
        // Runs last so the statics and derived names are reloaded from the values just written.
        updatePrefs(context);
    }
}
