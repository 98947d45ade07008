package com.alsadex.library.goomeo.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Debug;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cette class n'incarne rien, rien que des fonctions utiles et passe partout.
 */
public class Tools {
	
	/************************************
	 * Conversion de tableaux en le type voulu
	 ************************************/
	/**
	 * Convertisseur entre un String[] et un int[].  
	 * Pas de vergue ici : le parseInt fait tout. 
	 * 
	 * @param sarray Un tableau de type String[]
	 * @return Ce tableau converti ligne par ligne : 4200 - 4455 - 1234
	 */
	public static int [] convertStringArraytoIntArray(String sarray[]) {
        // Null input gives null. On the first unparsable entry, parsing stops and the array is
        // returned with zeros from that index on, for example {"4","x","6"} gives {4,0,0}.
        int intarray[] = null;
		if(sarray != null) {
	        intarray = new int[sarray.length];
	        try {
		        for (int i = 0; i < sarray.length; i++) {
		            intarray[i] = Integer.parseInt(sarray[i]);
		        }   
        	} catch(NumberFormatException e) {
        		GoomeoApp.logException("Erreur lors de la conversion d'un tableau de chaînes en tableau d'entiers...",e);
        	}
        }  
        return intarray;
	}
	
	/**
	 * Convertisseur entre un String[] et un Integer[].  
	 * Pas de vergue ici : le parseInt fait tout. 
	 * 
	 * @param sarray Un tableau de type String[]
	 * @return Ce tableau converti ligne par ligne : 4200 - 4455 - 1234
	 */
	public static Integer [] convertStringArraytoIntegerArray(String sarray[]) {
        // Null input gives null. Entries from the first unparsable one on stay null, for example
        // {"4","x"} gives {4,null}.
        Integer intarray[] = null;
		if(sarray != null) {
	        intarray = new Integer[sarray.length];
	        try {
		        for (int i = 0; i < sarray.length; i++) {
		            intarray[i] = Integer.parseInt(sarray[i]);
		        }   
        	} catch(NumberFormatException e) {
        		GoomeoApp.logException("Erreur lors de la conversion d'un tableau de chaînes en tableau d'entiers...",e);
        	}
        }  
        return intarray;
	}
	
	/**
	 * Convertisseur entre un String[] et un Float[].  
	 * Pas de vergue ici : le parseFloat fait tout. 
	 * 
	 * @param sarray Un tableau de type String[]
	 * @return Ce tableau converti ligne par ligne : 4200 - 4455 - 1234
	 */
	public static Float [] convertStringArraytoFloatArray(String sarray[]) {
        // Same rule as above: entries after a parse failure stay null.
        Float intarray[] = null;
		if(sarray != null) {
	        intarray = new Float[sarray.length];
	        try {
		        for (int i = 0; i < sarray.length; i++) {
		            intarray[i] = Float.parseFloat(sarray[i]);
		        }   
        	} catch(NumberFormatException e) {
        		GoomeoApp.logException("Erreur lors de la conversion d'un tableau de chaînes en tableau d'entiers...",e);
        	}
        }  
        return intarray;
	}
	
	/************************************
	 * Fonctions utilitaires
	 ************************************/
	
	/**
	 * Log toutes les informations sur la mémoire RAM du téléphone.
	 * Utile dans le cas d'un problème de mémoire.
	 * 
	 * @param clazz La classe d'appel pour avoir le nom de la classe
	 */
    public static void logHeap(Class<?> clazz) {
        // The values are in MiB: 1048576 bytes is 1 MiB, so 3145728 bytes shows as "3.00".
        Double allocated = new Double(Debug.getNativeHeapAllocatedSize())/new Double((1048576));
        Double available = new Double(Debug.getNativeHeapSize())/1048576.0;
        Double free = new Double(Debug.getNativeHeapFreeSize())/1048576.0;
        DecimalFormat df = new DecimalFormat();
        df.setMaximumFractionDigits(2);
        df.setMinimumFractionDigits(2);
        Log.d("memory-usage", "===================================================================================================");
        Log.d("memory-usage", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB ("
                + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("com.myapp.android.", "") + "]");
        // The Runtime figures are divided as longs before the Double conversion, so they are
        // truncated to whole MiB.
        Log.d("memory-usage", "debug.memory: allocated: " + df.format(new Double(Runtime.getRuntime().totalMemory()/1048576)) + "MB of " + df.format(new Double(Runtime.getRuntime().maxMemory()/1048576)) +"MB (" + df.format(new Double(Runtime.getRuntime().freeMemory()/1048576)) +"MB free)");
        System.gc();
        System.gc();
    }
	
    /**
     * Retourne une image en bitmap à partir de son URL
     * 
     * @param aURL L'URL de l'image
     * @return Le bitmap de l'image, null en cas d'erreur
     */
    public static Bitmap getRemoteImage(String aURL) {
        // Any IOException, including the 15 s connect timeout, gives null, as does data that
        // BitmapFactory cannot decode. No read timeout is set, so a stalled read can block; call
        // this off the UI thread.
        Bitmap bitmap=null;
        try {

            URL url = new URL(aURL);

            URLConnection connection = url.openConnection();

            connection.setConnectTimeout(15000);

            connection.connect();

            InputStream is = connection.getInputStream();

            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;

            byte[] buffer = new byte[bufferSize];
            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
            }
            byte[] data = byteBuffer.toByteArray();
            BitmapFactory.Options ops=new BitmapFactory.Options();
            ops.inPurgeable=true;
            ops.inTempStorage=new byte[16*1024];
            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
            ops.inPreferredConfig=Bitmap.Config.RGB_565;
            bitmap=BitmapFactory.decodeByteArray(data, 0, data.length,ops);

        } catch(IOException e) { 
        }
       return bitmap;
    }
    
    /**
     * Retourne l'url de la miniature du clip si la vidéo sur youtube ou dailymotion
     * 
     * @param url url de la vidéo
     * @return url de la miniature jpg
     */
    public static String getMovieThumbUrl(String url) {
    	// Returns null unless the URL contains "youtube" or "dailymotion"; if both match,
    	// dailymotion wins because it is checked second. A YouTube URL without "v=" throws
    	// ArrayIndexOutOfBoundsException. Example: "...watch?v=abc&t=1" gives id "abc".
    	String thumbUrl = null;
    	
    	Pattern youtube = Pattern.compile("youtube");
    	Pattern dailymotion = Pattern.compile("dailymotion");
    	
    	Matcher resYoutube = youtube.matcher(url);
    	Matcher resDaily = dailymotion.matcher(url);
    	
    	// youtube
    	if(resYoutube.find()) {
    		String vId = url.split("v=")[1].split("&")[0];
    		thumbUrl = "http://img.youtube.com/vi/"+vId+"/1.jpg";
    	}
    	// dailymotion
    	 if(resDaily.find()) {
    		String vId = url.split("/video/")[1].split("_")[0];
    		thumbUrl = "http://www.dailymotion.com/thumbnail/160x120/video/"+vId;
     	}
    	 
    	GoomeoApp.logInformation("thumbVideo",thumbUrl);
    	
    	return thumbUrl;
    }
    
    /**
     * Renvoie l'extension du fichier seul
     * 
     * @param fileName Image.jpg : on obtiendra "jpg"
     * @return L'extension
     */
    public static String getFileExtension(String fileName) {
    	// With no dot, lastIndexOf gives -1 and the whole name is returned; "a.tar.gz" gives "gz".
    	int mid=fileName.lastIndexOf(".");
        return fileName.substring(mid+1,fileName.length());
    }
    
    /**
     * Détache récursivement les callbacks des drawables de la vue et de ses enfants
     * @param view La vue à détacher
     */
    public static void unbindDrawables(View view) {
        // Detaching the callbacks lets drawables release the views; the children are then removed,
        // so the view cannot be reused afterwards.
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

	
	/**
	 * Permet d'afficher une alerte si l'application n'a pas de réseau
	 * @param context contexte de la classe appellante
	 */
	public static void alertNetwork(final Activity context) {
		// Not cancelable: the only way out is Quit, which finishes the activity.
		AlertDialog.Builder  builder = new AlertDialog.Builder(context);
		builder.setMessage("Erreur réseau ?")
		       .setCancelable(false)
		       .setNegativeButton("Quitter", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	                context.finish();
	           }
	       });
		AlertDialog alert = builder.create();
		alert.show();
			
	}
	
	/**
	 * Retourne le tag court du module en fonction de son id
	 * @param id entier de l'id 
	 */
	public static String getModuleTag(int id) {
		// Ids with no case give null.
		String tag = null;
		switch (id) {
		case 2:
			tag = "sh";
			break;
		case 3:
			tag = "i";
			break;
		case 5:
			tag = "mp";
			break;
		case 6:
			tag = "me";
			break;
		case 7:
			tag = "mv";
			break;
		case 9:
			tag = "e";
			break;
		}
		return tag;
	}
	
	/**
	 * Ids with no case give null; unlike getModuleName, id 0 is not mapped.
	 */
	public static String getModuleCacheName(int id) {
		String tag = null;
		switch (id) {
			case 2:
				tag = "scheduler";
				break;
			case 3:
				tag = "info";
				break;
			case 4:
				tag = "live";
				break;
			case 5:
				tag = "map";
				break;
			case 6:
				tag = "media";
				break;
			case 7:
				tag = "visit";
				break;
			case 9:
				tag = "exhibitor";
				break;
			case 10:
				tag = "weblink";
				break;
			case 11:
				tag = "speaker";
				break;
			case 12:
				tag = "menu";
				break;
			case 14:
				tag = "product";
				break;
			case 15:
				tag = "qrcode";
				break;
		}
		return tag;
	}
	
	public static String getModuleName(int id) {
		String tag = null;
		switch (id) {
			case 0:
				tag = "menu";
				break;
			case 2:
				tag = "scheduler";
				break;
			case 3:
				tag = "info";
				break;
			case 4:
				tag = "live";
				break;
			case 5:
				tag = "map";
				break;
			case 6:
				tag = "media";
				break;
			case 7:
				tag = "visit";
				break;
			case 9:
				tag = "exhibitor";
				break;
			case 10:
				tag = "weblink";
				break;
			case 11:
				tag = "speaker";
				break;
			case 12:
				tag = "menu";
				break;
			case 14:
				tag = "product";
				break;
			case 15:
				tag = "qrcode";
				break;
		}
		return tag;
	}
	
	/**
	 * Unknown codes give 0. Note that "menu" maps to 12 even though getModuleName(0) also returns
	 * "menu".
	 */
	public static int getModuleId(String code){
		int retour = 0;
		
		if(code.equals("scheduler")) retour = 2;
		if(code.equals("info")) retour = 3;
		if(code.equals("live")) retour = 4;
		if(code.equals("map")) retour = 5;
		if(code.equals("media")) retour = 6;
		if(code.equals("visit")) retour = 7;
		if(code.equals("exhibitor")) retour = 9;
		if(code.equals("weblink")) retour = 10;
		if(code.equals("speaker")) retour = 11;
		if(code.equals("menu")) retour = 12;
		if(code.equals("product")) retour = 14;
		if(code.equals("qrcode")) retour = 15;

		return retour;
	}
	
	
	/**
	 * Retourne le type de connexion du téléphone (GPRS,EDGE,HDSPA ...)
	 * wifi = nom du type de réseau
	 * @return type de connexion, null sans réseau
	 */
	public static String getSubTypeNetwork() {
		// Wi-Fi gives the type name, mobile gives the subtype such as "GPRS" or "EDGE", and other
		// network types or no network give null.
		String s = null;
		ConnectivityManager cm = (ConnectivityManager) GoomeoApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm.getActiveNetworkInfo()!=null){
			if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
	            s = cm.getActiveNetworkInfo().getTypeName();
			} else if (cm.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE) {
				s = cm.getActiveNetworkInfo().getSubtypeName();
			}
		}
		return s;
	}
	
	public static String getSoftwareVersion() {
	    String versionName;
		try {
			PackageInfo packageInfo = GoomeoApp.getContext().getPackageManager().getPackageInfo(GoomeoApp.getContext().getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string means the version could not be read.
			versionName = "";
			GoomeoApp.logException("Package name not found");
		}
	    return versionName;
	}
	public static String getCurrentTimestamp() {
	    Date date = new Date();
	    // Milliseconds since the Unix epoch, as a decimal string.
	    return String.valueOf(date.getTime());
	}
}
