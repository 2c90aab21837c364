/*
 * Calls the user API against the server held by the Cloud rule and checks both the answers and
 * what the server recorded, covering SMS sign-up, password login and feedback. Each call gets an
 * Answer that stores the callback's outcome. Answer.ok then waits for that outcome and rejects any
 * failure.
 */
package com.lanlevan.module.net.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static testsupport.Await.await;

import com.lanlevan.module.net.core.NetCallback;
import com.lanlevan.module.net.core.NetResult;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.CloudServer;
import testsupport.Cloud;

@RunWith(RobolectricTestRunner.class)
public class UserApiTest {
    @Rule
    public Cloud cloud = new Cloud();

    /** Records one answer; an anonymous subclass names the data type. */
    abstract static class Answer<T> extends NetCallback<T> {
        List<T> data;
        /**
         * Boxed so that null means no failure was reported, which is exactly what ok asserts.
         */
        Integer error;
        Throwable failure;
        boolean done;

        @Override
        public void onSuccess(int statusCode, String tips, NetResult<T> result) {
            // Keeps only the result's data list; the status code and tips are dropped.
            data = result.getData();
            done = true;
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable) {
            error = statusCode;
            failure = throwable;
            done = true;
        }

        /**
         * Waits for either callback, fails on any reported failure, and returns the data list.
         */
        List<T> ok() throws InterruptedException {
            await(() -> done);
            assertNull("failure", error);
            return data;
        }
    }

    @Test
    public void aPhoneSignsUpWithTheCodeItIsTexted() throws Exception {
        String phone = "13812345678";
        Answer<Void> sent = new Answer<Void>() {};
        UserApi.sendSmsCode(phone, sent);
        sent.ok();
        // The code is read from the server's record of texted codes, as a user would read it from
        // the message.
        String code = cloud.server.smsCodes.get(phone);
        Answer<Void> verified = new Answer<Void>() {};
        UserApi.verifyRegisterCode(phone, code, verified);
        verified.ok();

        Answer<DataUserInfo> registered = new Answer<DataUserInfo>() {};
        UserApi.register(phone, code, "secret1", registered);
        DataUserInfo user = registered.ok().get(0);
        assertEquals(cloud.server.accounts.get(0).usercode, user.getUsercode());
        assertEquals(cloud.server.accounts.get(0).domainname, user.getDomainname());
        // A new account's nickname is expected to be its phone number.
        assertEquals(phone, user.getNickname());
    }

    @Test
    public void signingInTakesTheRightPasswordOnly() throws Exception {
        CloudServer.Account account = cloud.server.addAccount("13812345678", "secret1");
        Answer<DataUserInfo> right = new Answer<DataUserInfo>() {};
        UserApi.login("13812345678", "secret1", right);
        assertEquals(account.usercode, right.ok().get(0).getUsercode());

        Answer<DataUserInfo> wrong = new Answer<DataUserInfo>() {};
        UserApi.login("13812345678", "secret2", wrong);
        await(() -> wrong.done);
        // A wrong password comes through onFailure with status 0, and the server's message becomes
        // the throwable's message.
        assertEquals(Integer.valueOf(0), wrong.error);
        assertEquals("wrong account or password", wrong.failure.getMessage());
    }

    @Test
    public void feedbackReachesTheServer() throws Exception {
        Answer<Void> sent = new Answer<Void>() {};
        UserApi.submitFeedback("The preview stalls", "me@example.com", sent);
        sent.ok();
        // Content and contact reach the server as one text, joined by a newline.
        assertEquals("The preview stalls\nme@example.com", cloud.server.feedback.get(0));
    }
}
