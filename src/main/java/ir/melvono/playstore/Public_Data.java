/*
 * Mutable static values shared app-wide: session id, base URL, update and user flags.
 */
package ir.melvono.playstore;

public class Public_Data {
    public static String MyPhpSeSID = "";
    public static String Base_URL = "http://appmarket.example/PlayStore_Application/index.php";
    public static boolean UpdateNeedUpdate=false;
    public static String User_ID="0";
    public static String User_Type="-1";
    public static int ShowUpdates=0;
}
