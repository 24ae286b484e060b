// Stand-in for the Play services client library's Result interface (one renaming).
package api;

public interface ApiResult {}
