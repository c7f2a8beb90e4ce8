/*
 * Declares the app_name string resource as a lazily built singleton, reachable through
 * Res.string.app_name or through the collector's map. Its single ResourceItem points into the
 * strings.commonMain.cvr values file rather than a file of its own.
 */
package priletor.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.StringResource

private object CommonMainString0 {
  public val app_name by lazy { init_app_name() }
}

@InternalResourceApi
internal fun _collectCommonMainString0Resources(map: MutableMap<String, StringResource>) {
  map.put("app_name", CommonMainString0.app_name)
}

public val Res.string.app_name: StringResource
  get() = CommonMainString0.app_name

private fun init_app_name(): StringResource = org.jetbrains.compose.resources.StringResource(
  "string:app_name", "app_name",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "composeResources/priletor.composeapp.generated.resources/values/strings.commonMain.cvr", 10, 32),
    )
)
