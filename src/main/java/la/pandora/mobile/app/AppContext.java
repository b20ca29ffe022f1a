/*
 * Holds the application's shared services in static fields: system and user settings, a
 * cookie-aware HTTP connector, and two image cache chains. attach on the single instance builds
 * all of them, so every static getter returns null until it has run. Other classes then get
 * settings, HTTP loaders and images from here. parseXml turns response bytes into a UTF-8 pull
 * parser.
 */
package la.pandora.mobile.app;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import la.pandora.mobile.cache.CacheLayer;
import la.pandora.mobile.cache.ImageCache;
import la.pandora.mobile.cache.MemoryCache;
import la.pandora.mobile.cache.PrefixedCache;
import la.pandora.mobile.cache.RecordStoreCache;
import la.pandora.mobile.cache.ResourceCache;
import la.pandora.mobile.cookie.CookieManager;
import la.pandora.mobile.cookie.HttpLoader;
import la.pandora.mobile.exception.ChainedException;
import la.pandora.mobile.loader.AbstractLoadable;
import la.pandora.mobile.loader.LoadTask;
import la.pandora.mobile.loader.PropertiesLoader;
import la.pandora.mobile.settings.MapSettings;
import la.pandora.mobile.settings.RecordSettings;
import la.pandora.mobile.settings.Settings;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AppContext extends AbstractLoadable {
    public static final Command exitCommand = new Command("exit", Command.EXIT, 1);
    public static final Command homeCommand = new Command("home", Command.SCREEN, 1);
    public static final Command backCommand = new Command("back", Command.BACK, 2);
    /**
     * Keeps form field values under their own keys in system settings, so a field named email is
     * stored as fld_email.
     */
    private static final String PARAM_FIELD_PREFIX = "fld_";
    private static RecordStoreCache imageLoader;
    private static ResourceCache resourceCache;
    private static ImageCache imageCache;
    private static ImageCache thumbCache;
    private static Settings userSettings;
    private static Settings sysSettings;
    private static CookieManager httpConnector;
    private static final AppContext instance;

    static {
        new Command("select", Command.OK, 2);
        new Command("ok", Command.OK, 2);
        new Command("previous", "prev page", Command.BACK, 2);
        new Command("next", "next page", Command.SCREEN, 2);
        new Command("options", "browse options", Command.SCREEN, 2);
        // Created eagerly in the class initializer, so getInstance always returns this object.
        instance = new AppContext();
    }
    
    public static AppContext getInstance() {
        return instance;
    }
    
    public static Settings getSysSettings() {
        return sysSettings;
    }

    public static Settings getUserSettings() {
        return userSettings;
    }
    
    public static Image loadImage(final String path) {
        // Requires attach to have run. The path is looked up along the imageCache chain, and the
        // entry's tag is cast to Image.
        return (Image) imageCache.fetch(path).getTag();
    }
    
    public static HttpLoader createDefaultRequest() {
        // Gets its loader from the cookie manager itself, while createRequest builds one over the
        // same manager with an explicit HTTP method.
        return httpConnector.createLoader();
    }
    
    public static HttpLoader createRequest(final String method) {
        return new HttpLoader(httpConnector, method);
    }
    
    public static String getFieldValue(final String name, final String defaultValue) {
        String fieldValue = sysSettings.getValue(PARAM_FIELD_PREFIX + name);
        // A missing setting yields defaultValue.
        return fieldValue != null ? fieldValue : defaultValue;
    }
    
    public static void setFieldValue(final String name, final String value) {
        sysSettings.putValue(PARAM_FIELD_PREFIX + name, value, true);
    }
    
    public final void attach(final LoadTask task) throws ChainedException {
        super.attach(task);
        try {
            // System settings come from the bundled app.properties, with a record-store settings
            // object as parent. User settings live in a record store of their own.
            sysSettings = new MapSettings(new PropertiesLoader("app.properties"));
            sysSettings.setParent(new RecordSettings("sys_configs"));
            userSettings = new RecordSettings("user_configs");
            httpConnector = new CookieManager();
            CacheLayer imageLoaderRoot = null;

            imageCache = new ImageCache();
            imageCache.markLoaded(true);
            imageLoader = new RecordStoreCache();
            imageLoader.markLoaded(true);
            // UI image chain: imageCache, then resourceCache, then this record store, then HTTP
            // loading through a prefix taken from net.imageUIBaseURL.
            imageLoader.setNext(new PrefixedCache(httpConnector, sysSettings.getValue("net.imageUIBaseURL")));
            resourceCache = new ResourceCache();
            resourceCache.setNext(imageLoader);
            imageCache.setNext(resourceCache);

            thumbCache = new ImageCache();
            thumbCache.markLoaded(true);
            imageLoaderRoot = new RecordStoreCache();
            imageLoaderRoot.markLoaded(true);
            // The thumbnail chain skips the resource layer and uses an empty prefix instead of a
            // base URL.
            imageLoaderRoot.setNext(new PrefixedCache(httpConnector, ""));
            thumbCache.setNext(imageLoaderRoot);

            new MemoryCache();
            // Reads the load timeout from settings, so the settings must already be built.
            LoadTask.setTimeout(sysSettings.getInt("display.prep.timeout"));
        }
        catch (IOException ex) {
            // I/O failures during setup are wrapped, with the original kept as cause.
            throw new ChainedException("I/O error initializing application", ex);
        }
    }
    
    public static XmlPullParser parseXml(final byte[] data) throws ChainedException {
        return parseXml(new ByteArrayInputStream(data));
    }

    /**
     * Only input setup can fail here, and it becomes a ChainedException. Parse errors appear
     * later, from next().
     */
    private static XmlPullParser parseXml(final InputStream inputStream) throws ChainedException {
        final XmlPullParser parser = new KXmlParser();

        try {
            parser.setInput(inputStream, "UTF-8");
        }
        catch (XmlPullParserException ex) {
            throw new ChainedException("Failed to load XML parser", ex);
        }
        return parser;
    }
}
