/*
 * Holds one vocabulary card: a word, up to two translations, a transcription, a word type, an
 * owner value, a skip count and a language code. It is passed between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the fields in the same order,
 * because a Parcel stores values by position. templateCard builds the blank starting card, and
 * equals and hashCode compare cards by their text rather than by id.
 */
package com.mirobex.a1000words;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class FlashCard implements Parcelable {
    /**
     * Values for own: FlashCardFragment treats APP cards as not editable or deletable, and only
     * OWN cards can enter edit mode.
     */
    public static final int APP = 0;
    public static final int OWN = 1;
    public static final int ALL = 2;
    /**
     * Stored in transcription when a card has none. The editor shows an empty field instead, and
     * saveData keeps this value when that field is left blank.
     */
    public static final String NOTRANSCRIPTION = "no transcription";
    private int id;
    private String word;
    private String translation1;
    private String translation2;
    private String transcription;
    private String type;
    /**
     * Holds APP or OWN, which decides whether the fragment allows editing and deleting.
     */
    private int own;
    private int skipped;
    private String langcode;
    private String article;
    private String extra1;

    public FlashCard() {}

    /**
     * Reads an int, seven strings, two ints and a string, in the same order that writeToParcel
     * writes them. Changing one side without the other shifts every later value.
     */
    public FlashCard(Parcel in) {
        id = in.readInt();
        word = in.readString();
        transcription = in.readString();
        type = in.readString();
        translation1 = in.readString();
        translation2 = in.readString();
        article = in.readString();
        extra1 = in.readString();
        own = in.readInt();
        skipped = in.readInt();
        langcode = in.readString();
    }

    public void setId(int id) {
        this.id = id;
    }
    public void setWord(String word) {
        this.word = word;
    }
    public void setType(String type) {
        this.type = type;
    }
    public void setTranslation1(String translation1) {
        this.translation1 = translation1;
    }
    public void setTranslation2(String translation2) {
        this.translation2 = translation2;
    }
    public void setArticle(String article) {
        this.article = article;
    }
    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }
    public void setTranscription(String transcription) {
        this.transcription = transcription;
    }
    public void setOwn(int own) {
        this.own = own;
    }
    public void setSkipped(int skipped) {
        this.skipped = skipped;
    }
    public void setLangcode(String langcode) {
        this.langcode = langcode;
    }

    public int getId() {
        return id;
    }
    public String getWord() {
        return word;
    }
    public String getTranscription() {return transcription;}
    public String getType() {
        return type;
    }
    public String getTranslation1() {
        return translation1;
    }
    public String getTranslation2() {
        return translation2;
    }
    public String getArticle() {
        return article;
    }
    public String getExtra1() {
        return extra1;
    }
    public int getOwn() {
        return own;
    }
    public int getSkipped() {
        return skipped;
    }
    public String getLangcode() {
        return langcode;
    }

    @Override
    public int describeContents() {
        // Nothing special, such as a file descriptor, is written, so no content flags are
        // reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // This order is the layout that the Parcel constructor reads back.
        parcel.writeInt(id);
        parcel.writeString(word);
        parcel.writeString(transcription);
        parcel.writeString(type);
        parcel.writeString(translation1);
        parcel.writeString(translation2);
        parcel.writeString(article);
        parcel.writeString(extra1);
        parcel.writeInt(own);
        parcel.writeInt(skipped);
        parcel.writeString(langcode);
    }

    /**
     * Android uses this to rebuild cards, for example when the fragment reads its "Card" argument
     * from a Bundle.
     */
    public static final Parcelable.Creator<FlashCard> CREATOR = new Parcelable.Creator<FlashCard>() {
        @Override
        public FlashCard createFromParcel(Parcel parcel) {
            return new FlashCard(parcel);
        }

        @Override
        public FlashCard[] newArray(int i) {
            // Returns an array of nulls of the requested length.
            return new FlashCard[i];
        }
    };

    // Default card
    public static FlashCard templateCard() {
        FlashCard flashCard = new FlashCard();
        // The empty word makes FlashCardFragment open the card straight in edit mode, and own =
        // OWN lets editUI proceed. article and extra1 stay null.
        flashCard.id = -1;
        flashCard.word = "";
        flashCard.transcription = NOTRANSCRIPTION;
        flashCard.translation1 = "";
        flashCard.translation2 = "";
        flashCard.type = "";
        flashCard.own = FlashCard.OWN;
        flashCard.skipped = 0;
        // Takes whatever language Prefs holds when this method is called.
        flashCard.langcode = Prefs.langcode;
        return flashCard;
    }

    @Override
    public boolean equals(Object anObject) {
        if (anObject == null)   return false;
        FlashCard f = (FlashCard)anObject;
        if (this == anObject)   return true;
        // Compares content only (id, own, skipped, langcode, article and extra1 are ignored), so a
        // card with a different id can be equal. Throws if any of these five fields is null on
        // this card. hashCode uses the same five fields.
        return word.equals(f.word) && translation1.equals(f.translation1) && translation2.equals(f.translation2)
                && transcription.equals(f.transcription) && type.equals(f.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(word, translation1, translation2, transcription, type);
    }

    @Override
    public String toString() {
        // Short form for logs. For example, id 12 with "house" and "Haus" gives "12 house Haus".
        return getId() + " " + getWord() + " " + getTranslation1();
    }
}
