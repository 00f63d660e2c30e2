/*
 * Singleton facade over the LEGO ID SDK that turns each SDK callback into one
 * NXAuthListener.onResult(code, message, bundle) call. executeEndpointConfigurator sets static
 * CoreSettings (experience and 30-second timeouts) before running the SDK's endpoint request.
 * login, logout, getCurrentUser and requestCookie each create and start their own SDK object.
 * Success is reported as code 0, connection errors are mapped by handleConnectionError, and other
 * failures use fixed 9xxxx codes. Logout also clears the SDK cookies and notifies the optional
 * LegoIdLogoutListener, and getCurrentUser converts the returned JSON into a Bundle of KEY_*
 * entries.
 */
package kr.co.callalin.android.sns.legoid.request;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lego.android.sdk.core.ConnectionErrors;
import com.lego.android.sdk.core.CoreSettings;
import com.lego.android.sdk.legoid.Cookies;
import com.lego.android.sdk.legoid.CurrentUser;
import com.lego.android.sdk.legoid.EndpointConfigurator;
import com.lego.android.sdk.legoid.Interfaces.ICookies;
import com.lego.android.sdk.legoid.Interfaces.ICurrentUser;
import com.lego.android.sdk.legoid.Interfaces.IEndpointConfigurator;
import com.lego.android.sdk.legoid.Interfaces.ILogin;
import com.lego.android.sdk.legoid.Interfaces.ILogout;
import com.lego.android.sdk.legoid.Login;
import com.lego.android.sdk.legoid.Logout;

import java.util.Date;

import kr.co.callalin.android.sns.NXAuthListener;
import kr.co.callalin.mdev.log.NXLog;
import kr.co.callalin.mdev.util.NXDateUtil;

import org.json.JSONObject;

public class NPLegoIdReqeustManager {
    /**
     * Bundle key under which login passes the raw login result string to the listener.
     */
    public static final String KEY_LOGIN_RESULT = "key_legoId_login_result";
    /**
     * Bundle key under which requestCookie passes the cookie string to the listener.
     */
    public static final String KEY_LEGOID_COOKIES = "key_legoId_cookies";

    private static final String TAG = "[" + NPLegoIdReqeustManager.class.getName() + "], ";
    private static final String BIRTH_DAY_DATE_FORMAT = "yyyy.MM.dd";

    /**
     * Milliseconds (30 s), applied to both the connection and socket timeouts in CoreSettings.
     */
    private static final int END_POINT_CONNECTION_TIMEOUT = 30000;

    /**
     * Optional hook fired on every completed logout, whether or not it succeeded, before the
     * per-call listener is told the outcome.
     */
    private NPLegoIdReqeustManager.LegoIdLogoutListener legoIdLogoutListener;

    public interface LegoIdLogoutListener {
        public void onLogout();
    }

    private static NPLegoIdReqeustManager instance = null;

    /**
     * Lazily creates the shared instance, checking for null again under the class lock before
     * constructing.
     */
    public static NPLegoIdReqeustManager getInstance() {
        if (instance == null) {
            synchronized (NPLegoIdReqeustManager.class) {
                if (instance == null) {
                    instance = new NPLegoIdReqeustManager();
                }
            }
        }

        return instance;
    }

    public void setLegoIdLogoutListener(LegoIdLogoutListener listener) {
        this.legoIdLogoutListener = listener;
    }

    /**
     * A listener is required; when it is null the method only logs and never queries cookies.
     * Results are 0 with the cookie string under KEY_LEGOID_COOKIES, 90909 when the SDK reports no
     * cookie value, and 90900 with the exception message when creating or starting the request
     * throws.
     */
    public void requestCookie(final NXAuthListener listener) {

        if (listener == null) {
            NXLog.info(TAG + "requestCookie listener is null!");
            return;
        }

        try {
            // Cookie 요청.
            Cookies cookies = new Cookies(new ICookies() {


                @Override
                public void onLEGOIdCookiesNoCookieValue() {
                    NXLog.info(TAG + " onLEGOIdCookiesNoCookieValue");
                    listener.onResult(90909, "onLEGOIdCookiesNoCookieValue", null);

                }

                @Override
                public void onLEGOICookiesComplete(String cookies) {
                    Bundle result = new Bundle();
                    result.putString(KEY_LEGOID_COOKIES, cookies);
                    listener.onResult(0, "success", result);
                }
            });

            cookies.getAll();
        } catch (Exception ex) {
            listener.onResult(90900, ex.getMessage(), null);
        }
    }


    /**
     * The CoreSettings assignments are static fields, so the experience and timeout values persist
     * for later SDK calls in the process. Results are 0 on completion, 90902 on configurator
     * failure, 90903 on cancel, mapped codes on request failure, and 90900 when setup throws.
     */
    public void executeEndpointConfigurator(final Context context, final String veniceEnvironment, final String environment, final NXAuthListener listener) {
        try {
            // LEGO Endpoint를 설정한다.
            CoreSettings.EXPERIENCE = veniceEnvironment;
            CoreSettings.TIME_OUT_CONNECTION = END_POINT_CONNECTION_TIMEOUT;
            CoreSettings.TIME_OUT_SOCKET = END_POINT_CONNECTION_TIMEOUT;

            EndpointConfigurator epConfigurator = new EndpointConfigurator(new IEndpointConfigurator() {

                @Override
                public void onEndpointConfiguratorFailed(String errorMsg) {
                    NXLog.error(TAG + " onEndpointConfiguratorFailed. errorMsg:" + errorMsg);
                    if (listener != null) {
                        listener.onResult(90902, errorMsg, null);
                    }
                }

                @Override
                public void onEndpointConfiguratorRequestFailed(ConnectionErrors error, String errorMsg) {
                    NXLog.error(TAG + " onEndpointConfiguratorRequestFailed. error:" + error.toString() + "  errorMsg:" + errorMsg);
                    handleConnectionError(error, errorMsg, listener);

                }

                @Override
                public void onEndpointConfiguratorRequestCancelled(Boolean isSuccessed) {
                    NXLog.info(TAG + " onEndpointConfiguratorRequestCancelled. success:" + isSuccessed);
                    if (listener != null) {
                        listener.onResult(90903, "cancelled", null);
                    }
                }

                @Override
                public void onEndpointConfiguratorComplete() {
                    NXLog.info(TAG + " onEndpointConfiguratorComplete.");
                    if (listener != null) {
                        listener.onResult(0, "success", null);
                    }
                }
            }, context, environment);

            epConfigurator.executeRequest();

        } catch (Exception e) {
            NXLog.error(TAG + "exception message:" + e.toString());
            if (listener != null) {
                listener.onResult(90900, e.toString(), null);
            }
        }
    }

    /**
     * Presents the SDK login UI from the given activity. Outcomes are 90905 with the failing URL
     * on a page-load error, 90906 when the user dismisses it, mapped connection error codes, or 0
     * with the raw result under KEY_LOGIN_RESULT.
     */
    public void login(final Activity activity, final NXAuthListener listener) {
        Login login = new Login(activity, new ILogin() {

            @Override
            public void onLEGOIdLoginLoadUrlErrorReceived(int errorCode, String failingUrl) {
                NXLog.error(TAG + " onLEGOIdLoginLoadUrlErrorReceived. errorCode:" + errorCode + "  failingUrl:" + failingUrl);
                if (listener != null) {
                    listener.onResult(90905, failingUrl, null);
                }
            }

            @Override
            public void onLEGOIdLoginDismissed() {
                NXLog.info(TAG + " onLEGOIdLoginDismissed");
                if (listener != null) {
                    listener.onResult(90906, "login dismissed", null);
                }
            }

            @Override
            public void onLEGOIdLoginConnectionError(ConnectionErrors error, String errorMsg) {
                NXLog.error(TAG + " onLEGOIdLoginConnectionError. error:" + error.toString() + "  errorMsg:" + errorMsg);
                handleConnectionError(error, errorMsg, listener);
            }

            @Override
            public void onLEGOIdLoginComplete(String loginResult) {
                NXLog.info(TAG + " onLEGOIdLoginComplete. result:" + loginResult);
                if (listener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString(KEY_LOGIN_RESULT, loginResult);
                    listener.onResult(0, "", bundle);
                }
            }
        });

        login.presentLogin();

    }

    /**
     * Logout results are mapped connection error codes, 90907 on cancel, and on completion 90908
     * if the SDK reports failure or 0 otherwise.
     */
    public void logout(final Context mainContext, final NXAuthListener listener) {
        Logout logout = new Logout(mainContext, new ILogout() {
            @Override
            public void onLEGOIdLogOutRequestFailed(ConnectionErrors error, String errorMsg) {
                NXLog.error(TAG + " onLEGOIdLogOutRequestFailed error:" + error.toString() + "  errorMsg:" + errorMsg);
                handleConnectionError(error, errorMsg, listener);
            }

            @Override
            public void onLEGOIdLogOutRequestCancelled(Boolean isSuccessed) {
                NXLog.info(TAG + " onLEGOIdLogOutRequestCancelled success:" + isSuccessed);
                if (listener != null) {
                    listener.onResult(90907, "logout request was cancelled. success:" + isSuccessed, null);
                }
            }

            @Override
            public void onLEGOIdLogOutComplete(boolean isSuccessed) {
                NXLog.info(TAG + " onLEGOIdLogOutComplete  isSuccessed:" + isSuccessed);
                // Cookies are cleared and the global logout listener is notified even when
                // isSuccessed is false, so local state is reset before the caller hears the
                // outcome.
                clearCookie(mainContext);
                if (legoIdLogoutListener != null) {
                    legoIdLogoutListener.onLogout();
                }

                if (listener == null) {
                    NXLog.info(TAG + " Logout listener is null");
                    return;
                }

                if (!isSuccessed) {
                    listener.onResult(90908, "logout failed", null);
                    return;
                }

                listener.onResult(0, null, null);
            }
        });

        logout.executeRequest();


    }

    /**
     * Fetches the signed-in user's profile. On completion, handleGetCurrentUserResult parses the
     * returned JSON and reports to the listener.
     */
    public void getCurrentUser(final Context mainContext, final NXAuthListener listener) {
        CurrentUser currentUser = new CurrentUser(new ICurrentUser() {
            @Override
            public void onCurrentUserRequestFailed(ConnectionErrors error, String errorMsg) {
                NXLog.error(TAG + " onLEGOIdLogOutRequestFailed error:" + error.toString() + "  errorMsg:" + errorMsg);
                handleConnectionError(error, errorMsg, listener);
            }

            @Override
            public void onCurrentUserRequestCancelled(Boolean isSuccessed) {
                NXLog.info(TAG + " onCurrentUserRequestCancelled success:" + isSuccessed);
                if (listener != null) {
                    // Code 90910 is shared with the not-authenticated case in
                    // handleGetCurrentUserResult.
                    listener.onResult(90910, "getUserInfo request was cancelled. success:" + isSuccessed, null);
                }
            }

            @Override
            public void onCurrentUserRequestComplete(String jsonString) {
                handleGetCurrentUserResult(jsonString, listener);
            }
        }, mainContext);
        currentUser.executeRequest();
    }

    /**
     * Expects an object with a Data member holding Authenticated and, when that is true,
     * PublicUserId, Email, Gender, Avatar, UserName, Age and DateOfBirth. org.json getString and
     * getInt throw when a key is missing or mistyped, so any absent field ends in code 90402 with
     * the exception message. An unparsable birthday does not throw; it yields an empty
     * KEY_BIRTHDAY.
     */
    private void handleGetCurrentUserResult(String jsonString, NXAuthListener listener) {

        if (listener == null) {
            NXLog.info(TAG + " getLegoIdUserInfo, listener is null");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(jsonString);

            JSONObject data = jsonObject.getJSONObject("Data");

            boolean isAuthenticated = data.getBoolean("Authenticated");

            if (!isAuthenticated) {
                listener.onResult(90910, "Failed to authenticated.", null);
                return;
            }


            String id = data.getString("PublicUserId");
            String email = data.getString("Email");
            String gender = data.getString("Gender");
            String avatar = data.getString("Avatar");
            String name = data.getString("UserName");
            int age = data.getInt("Age");
            String birthdayStr = data.getString("DateOfBirth");
            String birthDay = parseBirthDay(birthdayStr);


            Bundle result = new Bundle();
            result.putString("KEY_ID", id == null ? "" : id);
            result.putString("KEY_PERSON_NAME", name == null ? "" : name);
            result.putString("KEY_PICTURE_URL", avatar == null ? "" : avatar);
            result.putString("KEY_EMAIL", email == null ? "" : email);
            // The single Age value fills both ends of the age range; for example, age 12 gives min
            // 12 and max 12.
            result.putInt("KEY_AGERANGE_MAX", age);
            result.putInt("KEY_AGERANGE_MIN", age);
            result.putString("KEY_BIRTHDAY", birthDay == null ? "" : birthDay);
            // gender: 0 male, 1 female, 2 other value, 3 missing
            if (gender == null) {
                result.putInt("KEY_GENDER", 3);
            } else {
                if ("male".equalsIgnoreCase(gender)) {
                    result.putInt("KEY_GENDER", 0);

                } else if ("female".equalsIgnoreCase(gender)) {
                    result.putInt("KEY_GENDER", 1);

                } else {
                    result.putInt("KEY_GENDER", 2);
                }
            }

            listener.onResult(0, "success", result);
        } catch (Exception e) {
            listener.onResult(90402, e.getMessage(), null);
        }
    }

    /**
     * Takes the text between the first "(" and the first ")" as epoch milliseconds and formats it
     * as yyyy.MM.dd; for example, "(946684800000)" yields the substring 946684800000, which
     * becomes a Date. Returns null when either parenthesis is missing. It also returns null when
     * the text is not a plain number, or when ")" comes before "(" and substring throws.
     */
    private String parseBirthDay(String birthday) {
        if (birthday == null)
            return null;

        String birthDay = null;

        try {
            StringBuilder stringBuilder = new StringBuilder(birthday);

            int point0 = stringBuilder.indexOf("(");
            int point1 = stringBuilder.indexOf(")");

            if (point0 == -1 || point1 == -1)
                return null;

            // the timestamp in milliseconds sits between the parentheses
            String timeInMillis = stringBuilder.substring(point0 + 1, point1);

            birthDay = NXDateUtil.formattedDate(new Date(Long.valueOf(timeInMillis)), BIRTH_DAY_DATE_FORMAT);

        } catch (Exception e) {
            NXLog.error(TAG + " parseBirthDay, exception:" + e.toString());
        }

        return birthDay;
    }

    /**
     * Failures are only logged, so logout completion still goes on to notify both listeners.
     */
    private void clearCookie(Context mainContext) {
        try {
            Cookies.deleteAll(mainContext);
        } catch (Exception e) {
            NXLog.info(TAG + " clearCookie exception:" + e.toString());
        }
    }

    /**
     * Maps SDK connection errors: both timeout kinds become 10008, ResponseError becomes 90901,
     * and anything else becomes 90402. The SDK message is passed through unchanged, and nothing
     * happens without a listener.
     */
    private void handleConnectionError(ConnectionErrors error, String errorMsg, NXAuthListener listener) {

        if (listener == null) {
            NXLog.info(TAG + " handleConnectionError, listener parameter is null");
            return;
        }

        int resultCode = 0;

        switch (error) {
            case HttpConnectionTimeout: {
                resultCode = 10008;
                break;
            }
            case SocketTimeout: {
                resultCode = 10008;
                break;
            }
            case ResponseError: {
                resultCode = 90901;
                break;
            }
            default: {
                resultCode = 90402;
                break;
            }
        }
        listener.onResult(resultCode, errorMsg, null);
    }
}
