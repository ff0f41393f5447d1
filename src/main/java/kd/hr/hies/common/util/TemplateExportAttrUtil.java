/*
 * Export attributes of base-data fields. The reference properties of a base-data field are the
 * non-system text fields of the referenced base data; they are cached as JSON in the template
 * form's page cache under "refprops_<entity>.<field>" and handed out as ComboItems. The selector
 * form hies_selectrefprops lets the user pick some of them; the chosen keys are kept in
 * exptattrtemp and their captions shown in exptattr.
 */
package kd.hr.hies.common.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.TextProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Stateless. All shared data lives in the page cache of the view passed in, so repeated calls for
 * the same field reuse one computed JSON map.
 */
public class TemplateExportAttrUtil {

    /**
     * The cache key is this prefix + entity + "." + field. For example, entity "emp" and field
     * "dept" give "refprops_emp.dept".
     */
    private static final String CACHE_KEY_PREFIX = "refprops_";

    private static final String TREE_ENTRY_ENTITY = "treeentryentity";

    /**
     * 打开引出属性选择界面，关闭时以 "selectrefprops" 回调，返回所选属性标识的列表。
     */
    public static void showSelectExportPropForm(IFormView view, AbstractFormPlugin plugin) {
        IDataModel model = view.getModel();
        // The field comes from the current tree row, but the entity number is always read from row
        // 0's childentity, so the tree must have at least one row.
        int row = model.getEntryCurrentRowIndex(TREE_ENTRY_ENTITY);
        String entityNumber = (String) model.getEntryRowEntity(TREE_ENTRY_ENTITY, 0).get("childentity");
        String fieldNumber = (String) model.getValue("fieldnumber", row);
        Map<String, String> refProps = new LinkedHashMap<>();
        // Reads the parent view's page cache, the same one that getExportPropsDisplayName reads.
        // The LinkedHashMap keeps the cached order for the selector.
        for (ComboItem item : getRefProps(entityNumber, fieldNumber, view.getParentView())) {
            refProps.put(item.getValue(), item.getCaption().getLocaleValue());
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("hies_selectrefprops");
        // The map is sent as a JSON string, which the selector parses back into an ordered map.
        // The current comma-joined keys mark what is already chosen.
        showParameter.getCustomParams().put("refprops", JSON.toJSONString(refProps));
        showParameter.getCustomParams().put("selected", model.getValue("exptattrtemp", row));
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        // The plugin's close callback must react to the action id "selectrefprops" to receive the
        // returned list.
        showParameter.setCloseCallBack(new CloseCallBack(plugin, "selectrefprops"));
        view.showForm(showParameter);
    }

    /**
     * 字段的引用属性；缓存中没有时按元数据计算并缓存。不是基础资料字段时为空列表。
     */
    public static List<ComboItem> getRefProps(String entityNumber, String fieldNumber, IFormView cacheView) {
        String cached = cacheView.getPageCache().get(CACHE_KEY_PREFIX + entityNumber + "." + fieldNumber);
        if (cached == null) {
            MainEntityType mainType = EntityMetadataCache.getDataEntityType(entityNumber);
            IDataEntityProperty property = mainType == null ? null : mainType.getAllFields().get(fieldNumber);
            // An unknown entity or field returns an empty list without caching, so the metadata is
            // looked up again on the next call.
            if (property == null) {
                return new ArrayList<>(0);
            }
            // cacheRefProps stores the entry under property.getName(). The re-read below finds it
            // only when that name equals fieldNumber.
            cacheRefProps(entityNumber, property, cacheView);
            cached = cacheView.getPageCache().get(CACHE_KEY_PREFIX + entityNumber + "." + fieldNumber);
        }
        // Parsing into a LinkedHashMap keeps the cached order, so the items come out in the order
        // they were cached.
        Map<String, String> refProps = JSON.parseObject(cached, new TypeReference<LinkedHashMap<String, String>>() {
        });
        List<ComboItem> items = new ArrayList<>(refProps.size());
        refProps.forEach((key, caption) -> items.add(new ComboItem(new LocaleString(caption), key)));
        return items;
    }

    /**
     * 把基础资料字段的引用属性缓存到页面缓存。
     */
    public static void cacheRefProps(String entityNumber, IDataEntityProperty fldProperty, IFormView view) {
        Map<String, String> refProps = new LinkedHashMap<>();
        // A field that is not base data still gets an entry, "{}", so later calls return an empty
        // list straight from the cache.
        if (fldProperty instanceof IBasedataField) {
            for (IDataEntityProperty property : ((IBasedataField) fldProperty).getComplexType().getFields().values()) {
                // Only non-system text properties of the referenced type qualify; other property
                // kinds are left out.
                if (property instanceof TextProp && !((TextProp) property).isSysField()) {
                    DynamicProperty prop = (DynamicProperty) property;
                    refProps.put(prop.getName(), prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().getLocaleValue());
                }
            }
        }
        view.getPageCache().put(CACHE_KEY_PREFIX + entityNumber + "." + fldProperty.getName(), JSON.toJSONString(refProps));
    }

    /**
     * 所选属性的显示名称，按所选顺序以逗号连接；找不到的属性跳过。
     */
    public static String getExportPropsDisplayName(String entityNumber, IFormView view, List<String> props, int row) {
        String fieldNumber = (String) view.getModel().getValue("fieldnumber", row);
        List<ComboItem> refProps = getRefProps(entityNumber, fieldNumber, view.getParentView());
        List<String> captions = new ArrayList<>(props.size());
        for (String prop : props) {
            // Matching ignores case and takes the first hit, so "NAME" finds the item keyed
            // "name". A key with no match adds nothing.
            refProps.stream().filter(item -> item.getValue().equalsIgnoreCase(prop)).findFirst()
                    .ifPresent(item -> captions.add(item.getCaption().getLocaleValue()));
        }
        // For example, props ["name", "number"] with captions "Name" and "Code" give "Name,Code";
        // an empty list gives "".
        return String.join(",", captions);
    }

    /**
     * 把所选属性写入行：exptattr 为显示名称，exptattrtemp 为属性标识。
     */
    public static void setExportProps(String entityNumber, IFormView view, List<String> props, int row) {
        IDataModel model = view.getModel();
        model.setValue("exptattr", getExportPropsDisplayName(entityNumber, view, props, row), row);
        // Keys are joined as given, including any that have no caption, so exptattrtemp can list
        // more entries than exptattr shows.
        model.setValue("exptattrtemp", String.join(",", props), row);
    }
}
