/*
 * Connects the game's support screen to the desk SDK: show writes a device-info JSON file next to
 * the save file and opens the support UI, registerOrLogin either shows the login web page or
 * uploads attachments and opens the portal home, and a JWT from that page signs the user in. One
 * lazily created instance holds the two file paths and the attachment IDs the uploads return. When
 * the SDK reports a new ticket, the instance starts both uploads and, once both have answered,
 * adds a comment carrying the two IDs to that ticket. show must run before any upload, since the
 * uploads read the paths it sets.
 */
package com.quanevo.bfg.placeholder.support.ZohoDesk;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.quanevo.bfg.placeholder.App;
import com.quanevo.bfg.placeholder.GameActivity;
import com.quanevo.bfg.placeholder.support.ZohoDesk.ui.LoginFragment;
import com.quanevo.cc5.R;
import com.zoho.desk.asap.ZDPortalHome;
import com.zoho.desk.asap.api.ZDPortalCallback;
import com.zoho.desk.asap.api.ZDPortalException;
import com.zoho.desk.asap.api.ZDPortalTicketsAPI;
import com.zoho.desk.asap.api.ZohoDeskPortalSDK;
import com.zoho.desk.asap.api.response.ASAPAttachmentUploadResponse;
import com.zoho.desk.asap.api.response.Ticket;
import com.zoho.desk.asap.api.response.TicketComment;
import com.zoho.desk.asap.asap_tickets.ZDPortalSubmitTicket;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZohoDeskManager {
    private static final String TAG = "ZohoDeskManager";
    private final Context mContext;
    private LoginFragment loginFragment = null;
    /**
     * Set only inside the constructor of the single instance, so getApiProvider returns null until
     * getInstance has been called once.
     */
    public static ZohoDeskPortalSDK apiProvider = null;
    private static ZohoDeskManager instance;

    /**
     * Filled by the upload callbacks and read by processTicketCreation; each stays null until its
     * upload succeeds, and a failed upload leaves the value from any earlier success.
     */
    public String ID_saveData;
    public String ID_infoJson;

    /**
     * Set by show: saveProfilePath is the path passed in, and jsonParamsPath is info.json in that
     * same directory.
     */
    public String jsonParamsPath;
    public String saveProfilePath;

    // A created ticket waits for its SaveData comment until both uploads started for it have answered
    private Ticket createdTicket;
    /**
     * Decremented only while createdTicket is set, so uploads started with no ticket waiting never
     * touch it.
     */
    private int uploadsLeft;

    /**
     * Private so the only instance comes from getInstance; it keeps the application context, not
     * an activity.
     */
    private ZohoDeskManager() {
        // Инициализация контекста
        mContext = App.getApp().getApplicationContext();

        apiProvider = ZohoDeskPortalSDK.getInstance(mContext);
        apiProvider.initDesk(20095837570L, "YOUR_ZOHO_DESK_APP_ID", ZohoDeskPortalSDK.DataCenter.EU);
        // Registered once here, so every ticket submitted through the SDK's ticket form reaches
        // this instance.
        setCreateTicketCallback();
    }

    /**
     * Both success and failure call uploadAnswered, so a waiting ticket is never left counting an
     * upload that will not answer.
     */
    private void UploadInfoJson(){
        ZDPortalCallback.UploadAttachmentCallback callback = new ZDPortalCallback.UploadAttachmentCallback() {
            @Override
            public void attachProgress(float v) {
                Log.d("ZOHOAUTH", "attachProgress");
            }

            @Override
            public void onAttachmentUploaded(ASAPAttachmentUploadResponse asapAttachmentUploadResponse) {
                ID_infoJson = asapAttachmentUploadResponse.getId();
                Log.d("ZOHOAUTH", "onAttachmentUploaded");
                uploadAnswered();
            }
            @Override
            public void onException(ZDPortalException e) {
                Log.d("ZOHOAUTH", e.getMessage() + " " + e.getErrorMsg() + " " + e.getErrorCode());
                uploadAnswered();
            }
        };
        // Reads jsonParamsPath, so show must have run first; with a null path the File constructor
        // throws before any upload starts.
        ZDPortalTicketsAPI.uploadAttachment(callback, new File(jsonParamsPath), null);
    }

    /**
     * Works like UploadInfoJson, but sends the save file at saveProfilePath and stores its ID in
     * ID_saveData.
     */
    private void UploadSaveData(){
        ZDPortalCallback.UploadAttachmentCallback callback = new ZDPortalCallback.UploadAttachmentCallback() {
            @Override
            public void attachProgress(float v) {
                Log.d("ZOHOAUTH", "attachProgress");
            }

            @Override
            public void onAttachmentUploaded(ASAPAttachmentUploadResponse asapAttachmentUploadResponse) {
                ID_saveData = asapAttachmentUploadResponse.getId();
                Log.d("ZOHOAUTH", "onAttachmentUploaded");
                uploadAnswered();
            }
            @Override
            public void onException(ZDPortalException e) {
                Log.d("ZOHOAUTH", e.getMessage() + " " + e.getErrorMsg() + " " + e.getErrorCode());
                uploadAnswered();
            }
        };
        ZDPortalTicketsAPI.uploadAttachment(callback, new File(saveProfilePath), null);
    }

    /**
     * Synchronized so the null check, the decrement and the clearing of createdTicket happen
     * together even when the two callbacks answer close together. Example: onTicketCreated sets
     * uploadsLeft to 2, the first answer takes it to 1 and returns, and the second takes it to 0
     * and sends the comment. With no ticket waiting, the && short-circuits and nothing is counted.
     */
    private synchronized void uploadAnswered() {
        if (createdTicket != null && --uploadsLeft == 0) {
            Ticket ticket = createdTicket;
            // Cleared before the comment is sent, so a later answer cannot send the comment a
            // second time.
            createdTicket = null;
            processTicketCreation(ticket);
        }
    }

    public static ZohoDeskPortalSDK getApiProvider() {
        return apiProvider;
    }

    public static synchronized ZohoDeskManager getInstance() {
        if (instance == null) {
            instance = new ZohoDeskManager();
        }
        return instance;
    }

    /**
     * Reads the default display's metrics and returns width then height in pixels, for example
     * {1920,1080}.
     */
    private static String getScreenResolution(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int screenHeight = metrics.heightPixels;
        int screenWidth = metrics.widthPixels;
        return "{" + screenWidth + "," + screenHeight + "}";
    }

    /**
     * Puts both attachment IDs into one comment with content SaveData, whatever values the uploads
     * left behind. A successful comment is ignored and a failure is only logged.
     */
    private void processTicketCreation(Ticket ticket) {
        HashMap<String, Object> commentInfo = new HashMap<>();
        List<String> attachmentIds = new ArrayList<>();
        attachmentIds.add(ID_saveData);
        attachmentIds.add(ID_infoJson);
        commentInfo.put("content", "SaveData");
        commentInfo.put("attachmentIds", attachmentIds);

        // Добавляем комментарий к созданному тикету
        ZDPortalTicketsAPI.addComment(new ZDPortalCallback.TicketCommentCallback() {
            @Override
            public void onTicketComment(TicketComment comment) {
            }
            @Override
            public void onException(ZDPortalException exception) {
                Log.e(TAG, "Ошибка при добавлении комментария: " + exception.getMessage());
            }
        }, ticket.getId(), commentInfo, null,true);
    }
    private void setCreateTicketCallback() {
        ZDPortalSubmitTicket.setCreateTicketCallback(new ZDPortalCallback.CreateTicketCallback() {
            @Override
            public void onTicketCreated(Ticket ticket) {
                // The ticket and the count are set before the uploads start, so even a fast answer
                // finds both in place.
                createdTicket = ticket;
                uploadsLeft = 2;
                UploadAttachments();
            }
            @Override
            public void onException(ZDPortalException exception) {
                Log.e(TAG, "Ошибка при создании тикета: " + exception.getMessage());
            }
        });
    }

    /**
     * Stores the save path, builds the info.json path beside it, adds device, OS, game, app and
     * screen fields to the JSON passed in, and writes it out. A JSON or write error is only
     * printed; the support UI opens either way.
     */
    public static void show(String tmpInfoJson, String path) {
        getInstance().saveProfilePath = path;
        try {
            String[] segments = path.split("/");
            // Drops the last path segment, so /data/x/save.dat gives /data/x and then
            // /data/x/info.json. A path with no slash leaves no segments, and the result becomes
            // /info.json.
            segments = Arrays.copyOf(segments, segments.length - 1);
            String pathTo = String.join("/", segments);
            getInstance().jsonParamsPath = pathTo + "/info.json";
            JSONObject jsonObject = new JSONObject(tmpInfoJson);
            jsonObject.put("Device", Build.BRAND + " " + Build.MODEL);
            jsonObject.put("OS_Version", Build.VERSION.RELEASE);
            jsonObject.put("Game_Name", GameActivity.getGameActivity().getGameName());
            jsonObject.put("AppID", "com.quanevo.sl5.free2play"); // ID приложения
            jsonObject.put("Game_Version", "36(1.0.36)"); // Версия приложения
            jsonObject.put("TargetPlatformSDK",  Build.VERSION.SDK_INT); // Версия SDK
            jsonObject.put("Resolution", getScreenResolution(GameActivity.getGameActivity())); // Разрешение экрана

            // PrintWriter creates the file or truncates an existing one, so each call replaces the
            // previous info.json.
            PrintWriter writer = new PrintWriter(getInstance().jsonParamsPath, "UTF-8");
            writer.println(jsonObject.toString());
            writer.close();

        } catch (JSONException | IOException e) {
            e.printStackTrace();
        }
        GameActivity.getGameActivity().showZohodesk();
    }

    /**
     * Reuses one LoginFragment for the life of the instance and adds it to the back stack, so
     * popBackStack in the fragment returns to the previous screen.
     */
    private void showLoginFragment(FragmentActivity activity) {
        if (loginFragment == null) {
            loginFragment = new LoginFragment();
        }

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, loginFragment);
        transaction.addToBackStack(null); // Add to backstack to allow back navigation
        transaction.commit();
    }

    /**
     * Starts the save-file upload, then the info upload, without waiting; each one answers through
     * its own callback.
     */
    public void UploadAttachments(){
        UploadSaveData();
        UploadInfoJson();
    }
    /**
     * A signed-out user gets the login page, whose JWT later arrives in registerUserWithJWT. A
     * signed-in user gets fresh uploads and the portal home; with no ticket waiting, those uploads
     * only store their IDs.
     */
    public void registerOrLogin(FragmentActivity activity) {
        if (!getApiProvider().isUserSignedIn()) {
            showLoginFragment(activity);
        } else {
            getInstance().UploadAttachments();
            ZDPortalHome.show(activity);
        }
    }
    /**
     * Shows the progress bar on the UI thread, then signs in with the JWT. On success it uploads
     * and opens the portal home; on failure it shows the SDK's error message in a toast. Both
     * paths hide the progress bar on the UI thread.
     */
    public void registerUserWithJWT(String jwt) {
        GameActivity.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameActivity.getGameActivity().showProgressBar();
            }
        });
        getApiProvider().loginWithJWTToken(jwt, new ZDPortalCallback.SetUserCallback() {
            @Override
            public void onUserSetSuccess() {
                Log.d("ZOHOAUTH","onUserSetSuccess");
                getInstance().UploadAttachments();
                ZDPortalHome.show(GameActivity.getGameActivity());
                GameActivity.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.getGameActivity().hideProgressBar();
                    }
                });
            }
            @Override
            public void onException(ZDPortalException e) {
                GameActivity.getGameActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GameActivity.getGameActivity().hideProgressBar();
                        GameActivity.getGameActivity().ShowToast("Sign-in failed: " + e.getErrorMsg(), Toast.LENGTH_LONG);
                    }
                });
            }
        });
    }
}
