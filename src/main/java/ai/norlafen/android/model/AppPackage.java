/*
 * Fixed table pairing a lowercase key with an Android application package id, one constant per
 * app. The implicit private constructor sets both fields once. They are public and non-final, so
 * any code can read or reassign them. The enum has no lookup method, so callers compare against
 * the fields themselves.
 */
package ai.norlafen.android.model;

public enum AppPackage {

    Amazon("amazon","in.amazon.mShop.android.shopping"),
    Instagram("instagram","com.instagram.android"),
    Facebook("facebook","com.facebook.katana"),
    Netflix("netflix","com.netflix.mediaclient"),
    Usatoday("usatoday","com.usatoday.android.news"),
    Github("github","com.github.android"),
    Pexels("pexels","com.pexels.app"),
    Reddit("reddit","com.reddit.frontpage"),
    Snapchat("snapchat","com.snapchat.android"),
    Cnn("cnn","com.cnn.mobile.android.phone"),
    Researchgate("researchgate","net.researchgate.shellapp"),
    Quire("quire","io.quire.app"),
    Quora("quora","com.quora.android"),
    Spotify("spotify","com.spotify.music"),
    Untappdllc("untappdllc","com.untappdllc.app"),
    Squarespace("squarespace","com.squarespace.android.squarespaceapp"),
    Twitter("twitter","com.twitter.android"),
    Imdb("imdb","com.imdb.mobile"),
    Nytimes("nytimes","com.nytimes.android"),
    Ebay("ebay","com.ebay.mobile"),
    Foxnews("foxnews","com.foxnews.android"),
    Merriamwebster("merriamwebster","com.merriamwebster"),
    Expedia("expedia","com.expedia.bookings"),
    Fedex("fedex","com.fedex.ida.android"),
    Chase("chase","com.chase.sig.android"),
    Goodreads("goodreads","com.goodreads");

    /**
     * Separate from Enum.name(), which returns the identifier as declared, with a capital first
     * letter; this field holds the lowercase key passed to the constructor.
     */
    public String name;
    /**
     * Application package id as installed on a device, in reverse-domain form.
     */
    public String value;

    AppPackage(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
