// Stand-in for the Play services client library's Result interface.
package api;

public interface Result {}
