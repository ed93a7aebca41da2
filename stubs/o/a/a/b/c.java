// Stand-in for a password-zip library under its shrunken name o.a.a.b.c: the parameters of a zip archive.
// b(password, method) sets the password and the encryption method (0: standard PKWARE encryption).
package o.a.a.b;

public class c {
    private String password;
    private int encryptionMethod;

    public void b(String password, int encryptionMethod) {
        this.password = password;
        this.encryptionMethod = encryptionMethod;
    }

    public String getPassword() {
        return password;
    }

    public int getEncryptionMethod() {
        return encryptionMethod;
    }
}
