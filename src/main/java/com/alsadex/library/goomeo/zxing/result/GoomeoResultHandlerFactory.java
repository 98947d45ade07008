/*
 * Decides whether scanned text is an app link for the current event and routes it. getHandler cuts
 * the query from the first '?', pulls the gevt, gemodule and gedata values by their markers, logs
 * the scan to statistics and hands the data to the handler matching the module. A link for another
 * event is opened as a plain URL. The method returns true only when the event id matches and no
 * number parse fails.
 */
package com.alsadex.library.goomeo.zxing.result;

import android.app.Activity;

import com.google.zxing.client.result.ParsedResult;
import com.alsadex.library.goomeo.app.GoomeoApp;
import com.alsadex.modules.stats.StatEngine;

public class GoomeoResultHandlerFactory
{
	public static boolean getHandler(ParsedResult result,Activity activity)
	{
		boolean retour=false;
		String adresse = result.getDisplayResult();
		
		// A '?' at index 0, or none at all, skips everything and returns false.
		if(adresse.indexOf("?")>0)
		{
        	String params = adresse.substring(adresse.indexOf("?"),adresse.length());
        	if(params.indexOf("gevt=")>0 && params.indexOf("&gemodule=")>0 && params.indexOf("&gedata=")>0)
        	{
            	// For "scan?gevt=12&gemodule=map&gedata=3|40|55", params is
            	// "?gevt=12&gemodule=map&gedata=3|40|55", so gevt is "12", module "map" and data
            	// "3|40|55"; each value ends where the next marker starts, so the markers must
            	// come in this order.
            	String gevt = params.substring(params.indexOf("gevt=")+5,params.indexOf("&gemodule="));
            	String module = params.substring(params.indexOf("&gemodule=")+10,params.indexOf("&gedata="));
            	String data = params.substring(params.indexOf("&gedata=")+8,params.length());			
    			try
    			{
    			// A non-numeric gevt, or non-numeric data for the exhibitor, scheduler, product or
    			// speaker module, throws NumberFormatException and makes the method return false;
    			// an unrecognised module still returns true with nothing opened.
    			if(Integer.parseInt(gevt) == GoomeoApp.getEventId())
    			{
    				retour=true;
    				// Statistics are saved before dispatch, so a scan is recorded even when its
    				// data later fails to parse.
    				if (StatEngine.save("QRCODE", params))
            		{
            			GoomeoApp.logInformation("Données statistiques sauvegardées avec succès (scan QRCode)");
            		}
            		else
            		{
            			GoomeoApp.logException("Erreur lors de la sauvegarde des données statistiques (scan QRCode)");
            		}
            	    
            	    //Allez vers le bon handler si c'est le bon event
            	    if(module.equals("url"))
            	    {
            	    	new LinkResultHandler(activity,result,data).openURL(data);
            	    }
            	    if(module.equals("exhibitor"))
            	    {
            	    	new ExhibitorResultHandler(activity,result).goExhibitor(Integer.parseInt(data));            	    	
            	    }
            	    if(module.equals("scheduler"))
            	    {
            	    	new SchedulerResultHandler(activity,result).getScheduler(Integer.parseInt(data));
            	    }
            	    if(module.equals("map"))
            	    {
            	    	new MapResultHandler(activity,result).goMap(data);
            	    }
            	    if(module.equals("product"))
            	    {
            	    	new ProductResultHandler(activity,result).goProduct(Integer.parseInt(data));
            	    }
            	    if(module.equals("speaker"))
            	    {
            	    	new SpeakerResultHandler(activity,result).getSpeaker(Integer.parseInt(data));
            	    }
    			}
    			else
    			{
    				// For another event, the whole scanned text is opened, not just the data part.
    				new LinkResultHandler(activity,result,data).openURL(adresse);
    			}
    			}
    			catch (NumberFormatException e)
    			{
    				retour=false;
    			}
    			// Logged after either branch and after a parse failure.
    			GoomeoApp.logInformation("GEVT: "+gevt+" GEMODULE: "+module+" DATA: "+data);
        	}
		}
		return retour;		
	}
}
