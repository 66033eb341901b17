package lormetia.touristmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lormetia.touristmaps.api.ApiService;
import lormetia.touristmaps.model.User;
import retrofit2.Response;

/** The app's own Retrofit client, as MyApplication builds it, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceTest {

    @Before
    public void setUp() throws Exception {
        TestHost.start();
    }

    @After
    public void tearDown() throws Exception {
        TestHost.stop();
    }

    @Test
    public void loginAnswersTheStoredUserWithAnAccessToken() throws Exception {
        Response<User> response = ApiService.retrofit.create(ApiService.class)
                .login("sara", "sara1234", "fcm-token").execute();
        assertTrue(response.isSuccessful());
        User user = response.body().getData();
        assertEquals("sara@example.com", user.getEmail());
        assertFalse(user.getAccessToken().isEmpty());

        Response<User> wrong = ApiService.retrofit.create(ApiService.class)
                .login("sara", "nope", "fcm-token").execute();
        assertFalse(wrong.isSuccessful());
        assertTrue(wrong.errorBody().string().contains("message"));
    }

    @Test
    public void aRequestWithoutAValidTokenIsRefused() throws Exception {
        assertEquals(401, ApiService.retrofit.create(ApiService.class)
                .getFavourites("Bearer unknown").execute().code());
        assertEquals(401, ApiService.retrofit.create(ApiService.class)
                .getNotifications(null).execute().code());
    }
}
