/*
 * Groups resource accessors under namespace objects and resolves relative paths against one fixed
 * composeResources prefix, both for raw byte reads and for URIs.
 */
package priletor.composeapp.generated.resources

import org.jetbrains.compose.resources.ExperimentalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

public object Res {
  public object drawable

  public object string

  public object font

  public object array

  public object plurals
  @ExperimentalResourceApi
  public suspend fun readBytes(path: String): ByteArray = readResourceBytes("composeResources/priletor.composeapp.generated.resources/" + path)

  @ExperimentalResourceApi
  public fun getUri(path: String): String = getResourceUri("composeResources/priletor.composeapp.generated.resources/" + path)
}
