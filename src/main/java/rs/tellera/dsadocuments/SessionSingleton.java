/*
 * Keeps the signed-in agent and point of sale in memory and also writes them as Gson JSON,
 * together with an auth token, into one private SharedPreferences file. getInstance creates a
 * single instance on first use and reuses it afterwards. Each setter updates its field and then
 * persists it with apply(), which commits the change asynchronously. The token is only ever read
 * back from preferences, while getAgent and getPointOfSale return the in-memory fields; clear
 * resets both.
 */
package rs.tellera.dsadocuments;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import rs.tellera.dsadocuments.models.Agent;
import rs.tellera.dsadocuments.models.PointOfSale;

public class SessionSingleton implements ITokenStore {

    private Agent agent;
    private PointOfSale pointOfSale;
    private Context context;
    private SharedPreferences preferences;
    private Gson gson;


    private static SessionSingleton instance;
    private static final String POINT_OF_SALES_KEY = "point_of_sale_key";
    private static String AGENT_KEY = "agent_key";
    private static String TOKEN_KEY = "token_key";


    private SessionSingleton(Context context){
        this.context = context;
        this.gson = new Gson();
        this.preferences = context.getSharedPreferences("rs.tellera.dsadocuments", Context.MODE_PRIVATE);
    }

    public Agent getAgent() {
        return agent;
    }

    public void setAgent(Agent agent) {
        this.agent = agent;
        preferences.edit().putString(AGENT_KEY,gson.toJson(this.agent)).apply();
    }

    public PointOfSale getPointOfSale() {
        return pointOfSale;
    }

    public void setPointOfSale(PointOfSale pointOfSale) {
        this.pointOfSale = pointOfSale;
        preferences.edit().putString(POINT_OF_SALES_KEY,gson.toJson(this.pointOfSale)).apply();
    }

    /**
     * Only the context passed on the first call is kept; contexts passed on later calls are
     * ignored.
     */
    public static SessionSingleton getInstance(Context context){
        if( instance == null )
            instance = new SessionSingleton(context);


        return instance;
    }

    public void clear(){
        this.agent = null;
        this.pointOfSale = null;
        // All three keys are removed, so a later getToken returns its default value.
        preferences.edit().remove(AGENT_KEY).apply();
        preferences.edit().remove(POINT_OF_SALES_KEY).apply();
        preferences.edit().remove(TOKEN_KEY).apply();
    }

    @Override
    public void saveToken(String token) {
        preferences.edit().putString(TOKEN_KEY,token).apply();
    }

    @Override
    public String getToken() {
        // When no token has been saved, the second argument is returned as the default.
        return preferences.getString(TOKEN_KEY, "");
    }
}
