package co.org.quadevel.app;

// a class that holds the tag names used when we parse the data
public class TagName {

    public static final String TAG_STATUS = "status";
    public static final String TAG_DATA = "data";
    public static final String TAG_PRODUCTS = "products";
    public static final String KEY_ID = "id";
    public static final String KEY_NAME = "name";
    public static final String KEY_IMAGE_URL = "image_url";
}
