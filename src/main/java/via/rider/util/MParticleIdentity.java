/*
 * Logs the rider into mParticle by customer id and records a login analytics event. It also pushes
 * payment, profile and subscription attributes onto the current mParticle user. The login call is
 * asynchronous, with one retry on failure, tracked by a static counter that a success resets.
 */
package via.rider.util;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;
import com.mparticle.identity.IdentityApiRequest;
import com.mparticle.identity.MParticleUser;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaRiderActivity;
import via.rider.analytics.logs.authentication.LoginSuccessAnalyticsLog;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.MParticleLoginType;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.MParticleTracker;

public class MParticleIdentity {

	private static final ViaLogger logger = ViaLogger.getLogger(MParticleIdentity.class);
	/**
	 * Retries left for loginToMParticle; shared across all calls and reset to 1 on each successful
	 * login.
	 */
	private static int retryCount = 1;

	private static String resolveSignUpType(ViaRiderActivity activity) {
		// Falls back to false as the resolveOrElse default, so anything but an explicit "otp"
		// sign-up type reports "email_password".
		boolean isOtpConfigured = ObjectUtils.resolveOrElse(() -> RiderConfigurationRepository.getInstance(activity).getSignUpConfigurations().getSignUpType().equals("otp"), false);
		return isOtpConfigured ? "otp" : "email_password";
	}

	public static void loginToMParticle(ViaRiderActivity activity, MParticleLoginType loginType, @Nullable String loginMethod,
									  String customerId, String signupEntryPoint) {
		IdentityApiRequest request = IdentityApiRequest.withEmptyUser()
				.customerId(String.valueOf(customerId))
				.build();

		MParticle mParticle = MParticle.getInstance();

		if (mParticle != null) {
			mParticle
					.Identity()
					.login(request)
					.addFailureListener(error -> {
						// E.g. on the first failure the counter is 1, so the login is retried and
						// the counter drops to 0; a second failure logs the error without
						// retrying.
						if (retryCount > 0) {
							loginToMParticle(activity, loginType, loginMethod, customerId, signupEntryPoint);
							retryCount--;
						}
						logger.error("loginToMParticle() onFailure() Identity Error" + error.toString());
					}).addSuccessListener(result -> {
						MParticleUser user = result.getUser();
						logger.debug("loginToMParticle() onSuccess() user: " + user);
						retryCount = 1;
					});
		} else {
			ViaRiderApplication.getInstance().getExceptionHandler().logMessage("MParticle instance is null in MPArticle login");
			logger.error("MParticle instance is null");
		}

		// The analytics event is tracked right after the login is started, without waiting for its
		// result, and even when mParticle is null.
		MParticleTracker.getInstance().trackAnalyticsLog(new LoginSuccessAnalyticsLog(resolveSignUpType(activity), loginType.getValue(), signupEntryPoint));
	}

	public static void updateUserAttributes() {
		MParticleUser user = ObjectUtils.resolveOrNull(() -> MParticle.getInstance().Identity().getCurrentUser());

		if (user != null) {
			logger.debug("mParticle flow: updateUserAttribute mP user exists");

			// riderAccount falls back to null, which makes active_viapass report N.
			RiderAccount riderAccount = ObjectUtils.resolveOrElse( () -> ViaRiderApplication.getInstance().getAppSettings().getAccountRepository().getAccountResponse().getRiderAccount(), null);

			// The payment default is the literal string "null", and the persona default is an
			// empty string.
			String activePaymentMethodServerName = ObjectUtils.resolveOrElse( () -> ProfileUtils.getActivePaymentMethod().getPaymentMethod().getServerName(), "null");
			String personaType = ObjectUtils.resolveOrElse( () -> ProfileUtils.getActivePersona().getPersonaType().name(), "");
			boolean isViaPassActive = riderAccount != null && riderAccount.getActiveSubscription() != null;

			user.setUserAttribute("default_pm_type", activePaymentMethodServerName);
			user.setUserAttribute("profile_type", personaType);
			user.setUserAttribute("active_viapass", isViaPassActive ? "Y" : "N");
		} else {
			logger.debug("mParticle flow: updateUserAttribute mP user doesn't exists");
		}
	}
}
