/*
 * Wraps the int code of a TOI object's type and holds nothing else.
 */
package common;

/**
 * The type of a TOI object, by which the box names the service of that type (OrcaService(int)).
 */
public final class TypeCode {
    public final int code;

    public TypeCode(int code) {
        this.code = code;
    }
}
