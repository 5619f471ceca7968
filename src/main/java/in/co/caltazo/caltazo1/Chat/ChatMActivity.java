package in.co.caltazo.caltazo1.Chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import in.co.caltazo.caltazo1.Chat.ui.ChatFriendsFragment;
import in.co.caltazo.caltazo1.MainActivity;
import in.co.caltazo.caltazo1.R;

/**
 * The chat screen: the signed-in chat user's friends. Its extras become ChatFriendsFragment's
 * arguments, so an "email" extra adds that chat user as a friend first.
 */
public class ChatMActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_m);

        // After a re-creation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            Fragment fragment = new ChatFriendsFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.chatContainer, fragment).commit();
        }
    }

    /** Most screens that open this one finish, so Back goes to MainActivity rather than to them. */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
