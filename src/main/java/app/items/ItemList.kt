/*
 * Names a mutable list of promotion responses as its own type.
 */
package app.items

import app.data.model.PromotionResponse

class ItemList : ArrayList<PromotionResponse>()
