/*
 * Signs the agent out through AgentRepository, and on either callback clears the local session and
 * opens the login screen.
 */
package rs.tellera.dsadocuments;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import rs.tellera.dsadocuments.repository.AgentRepository;

public class AccountManager implements AgentRepository.LogoutCallback{
    private final AppCompatActivity mContext;
    private AgentRepository repository;

    public AccountManager(AppCompatActivity context){
        mContext = context;
        repository = new AgentRepository(context);
        repository.setLogoutCallback(this);
    }

    public void signOut(){
        repository.logout();
    }

    @Override
    public void onLogoutSuccess() {
        logout();
    }

    @Override
    public void onLogoutFailed(String errorMessage) {
        // A failed server logout takes the same path as a successful one, so the session stored on
        // the device is cleared either way.
        logout();
    }

    private void logout(){
        SessionSingleton.getInstance(mContext.getApplicationContext()).clear();
        Intent intent = new Intent(mContext.getApplicationContext(), LoginActivity.class);
        mContext.startActivity(intent);
    }
}
