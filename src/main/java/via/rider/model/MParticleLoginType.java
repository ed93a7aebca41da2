package via.rider.model;

public enum MParticleLoginType {
    SIGNUP,
    SIGNIN
}
