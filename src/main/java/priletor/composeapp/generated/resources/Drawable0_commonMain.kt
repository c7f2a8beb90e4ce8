/*
 * Defines drawable resources as lazily created singletons and makes them reachable two ways: as
 * extension properties on Res.drawable and through a collector that copies them into a name-keyed
 * map. Both paths read the same lazy fields of CommonMainDrawable0, so each resource object is
 * built at most once and then shared. Each init function builds a DrawableResource whose id has
 * the form drawable:name, with one ResourceItem that names a file under composeResources.
 */
package priletor.composeapp.generated.resources

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi

private object CommonMainDrawable0 {
  public val compose_multiplatform by lazy { init_compose_multiplatform() }

  public val mf_icon by lazy { init_mf_icon() }

  public val mf_logo by lazy { init_mf_logo() }
}

@InternalResourceApi
internal fun _collectCommonMainDrawable0Resources(map: MutableMap<String, DrawableResource>) {
  map.put("compose_multiplatform", CommonMainDrawable0.compose_multiplatform)
  map.put("mf_icon", CommonMainDrawable0.mf_icon)
  map.put("mf_logo", CommonMainDrawable0.mf_logo)
}

public val Res.drawable.compose_multiplatform: DrawableResource
  get() = CommonMainDrawable0.compose_multiplatform

private fun init_compose_multiplatform(): DrawableResource =
    org.jetbrains.compose.resources.DrawableResource(
  "drawable:compose_multiplatform",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "composeResources/priletor.composeapp.generated.resources/drawable/compose-multiplatform.xml", -1, -1),
    )
)

public val Res.drawable.mf_icon: DrawableResource
  get() = CommonMainDrawable0.mf_icon

private fun init_mf_icon(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:mf_icon",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "composeResources/priletor.composeapp.generated.resources/drawable/mf_icon.ico", -1, -1),
    )
)

public val Res.drawable.mf_logo: DrawableResource
  get() = CommonMainDrawable0.mf_logo

private fun init_mf_logo(): DrawableResource = org.jetbrains.compose.resources.DrawableResource(
  "drawable:mf_logo",
    setOf(
      org.jetbrains.compose.resources.ResourceItem(setOf(), "composeResources/priletor.composeapp.generated.resources/drawable/mf_logo.ico", -1, -1),
    )
)
