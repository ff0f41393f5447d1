/*
 * Looks up menu, application and business-cloud metadata for business forms, and expands entity
 * numbers into related entity numbers. The menu lookups run SQL on the metadata route, joining the
 * runtime menu table to form design and entity design. The app and cloud lookups go through
 * AppMetadataCache, BizCloudServiceHelp and the hbss_cloud helper. Most of them catch any
 * exception, log a warning and return an empty string. The entity-number methods collect a query
 * entity's joined and main entities, and climb parent chains through MetadataDao.
 */
package kd.hr.hies.common.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.DBRoute;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.list.JoinEntity;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.devportal.BizCloudServiceHelp;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.hr.hies.common.bo.MetaMenuBO;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class MetaMenuUtil {
	private static final Log LOGGER = LogFactory.getLog(MetaMenuUtil.class);
	/**
	 * Helper over the hbss_cloud entity, shared by all calls. queryHbssBizCloudId uses it to find
	 * the record whose cloud field equals a business cloud id.
	 */
	private static final HRBaseServiceHelper cloudDbHelper = HRBaseServiceHelper.create("hbss_cloud");

	/**
	 * 根据应用ID和业务表单ID查询菜单，找到结果就返回第一条，否则返回只带有表单ID和应用ID的菜单信息。
	 *
	 * @param formId 业务表单ID
	 * @param appId  应用ID
	 * @return 菜单信息
	 */
	public static MetaMenuBO getMetaMenuBO(String appId, String formId) {
		// The LEFT JOINs keep the menu row even when no form design or entity design matches, so
		// bizAppId can be null while menuId is still filled.
		String querySql = "SELECT c.fbizappid bizAppId, a.fid menuId from T_META_MENURUNTIME a "
				+ "LEFT JOIN t_meta_formdesign b on a.fformid = b.fnumber "
				+ "LEFT JOIN t_meta_entitydesign c ON b.fentityid = c.fid where 1=1 AND a.fappid = ? AND a.fformid = ? ";
		return HRDBUtil.query(DBRoute.meta, querySql, new Object[]{appId, formId}, resultSet -> {
			// The loop returns on the first row, so when several menus match, only the first one
			// the driver yields is used. With no rows, the fallback below leaves bizAppId and
			// menuItemId unset.
			while (resultSet.next()) {
				MetaMenuBO metaMenuBO = new MetaMenuBO();
				metaMenuBO.setBizAppId(resultSet.getString("bizAppId"));
				metaMenuBO.setMenuItemId(resultSet.getString("menuId"));
				metaMenuBO.setFormId(formId);
				metaMenuBO.setAppId(appId);
				return metaMenuBO;
			}
			MetaMenuBO metaMenuBO = new MetaMenuBO();
			metaMenuBO.setFormId(formId);
			metaMenuBO.setAppId(appId);
			return metaMenuBO;
		});
	}

	/**
	 * 查询业务表单关联的菜单，可能不止一个。
	 *
	 * @param formId 业务表单ID
	 * @return 菜单信息
	 */
	public static List<MetaMenuBO> getMetaMenuBOs(String formId) {
		String querySql = "SELECT c.fbizappid bizAppId, a.fid menuId, a.fappid appId from T_META_MENURUNTIME a "
				+ "LEFT JOIN t_meta_formdesign b on a.fformid = b.fnumber "
				+ "LEFT JOIN t_meta_entitydesign c ON b.fentityid = c.fid where 1=1 AND a.fformid = ? ";
		// Rows are gathered through this captured list, because the callback's own return value of
		// null is discarded.
		List<MetaMenuBO> metaMenuBOs = new ArrayList<>(2);
		HRDBUtil.query(DBRoute.meta, querySql, new Object[]{formId}, resultSet -> {
			while (resultSet.next()) {
				MetaMenuBO metaMenuBO = new MetaMenuBO();
				metaMenuBO.setBizAppId(resultSet.getString("bizAppId"));
				metaMenuBO.setMenuItemId(resultSet.getString("menuId"));
				metaMenuBO.setFormId(formId);
				metaMenuBO.setAppId(resultSet.getString("appId"));
				metaMenuBOs.add(metaMenuBO);
			}
			return null;
		});
		return metaMenuBOs;
	}


	/**
	 * 封装业务表单对应的菜单信息
	 *
	 * @param appId        业务appId
	 * @param formId       业务表单
	 * @param serviceAppId 关联业务表单appId
	 * @return 菜单信息的 JSON 串
	 */
	public static String warpOprPageInfo(String appId, String formId, String serviceAppId) {
		// The menu object gets serviceAppId added and is then serialized to JSON with
		// SerializationUtils.
		MetaMenuBO metaMenuBO = getMetaMenuBO(appId, formId);
		metaMenuBO.setServiceAppId(serviceAppId);
		return metaMenuBO == null ? "" : SerializationUtils.toJsonString(metaMenuBO);
	}

	public static String getBusinessField(String appNumber) {
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
			// An unknown app number returns an empty string at once, without any business cloud
			// query.
			if (!ObjectUtils.isNotEmpty(appInfo)) {
				return "";
			}
			// The chain runs from app number to app id, then to business cloud, then to the
			// hbss_cloud record id.
			return queryHbssBizCloudId(appInfo.getId());
		} catch (Exception e) {
			LOGGER.warn("getBusinessField is err,errMsg:{}", e.getMessage(), e);
			return "";
		}
	}

	public static String getAppId(String appNumber) {
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
			return ObjectUtils.isNotEmpty(appInfo) ? appInfo.getId() : "";
		} catch (Exception e) {
			LOGGER.warn("getAppId is err,errMsg:{}", e.getMessage(), e);
			return "";
		}
	}

	public static String getAppName(String appNumber) {
		try {
			AppInfo appInfo = AppMetadataCache.getAppInfoByNumber(appNumber);
			return ObjectUtils.isNotEmpty(appInfo) ? appInfo.getName().getLocaleValue() : "";
		} catch (Exception e) {
			LOGGER.warn("getAppName is err,errMsg:{}", e.getMessage(), e);
			return "";
		}
	}

	public static String getBizCloudName(String appNumber) {
		try {
			String appId = getAppId(appNumber);
			// getAppId already turns errors and unknown apps into an empty string, so this blank
			// check covers both cases.
			if (!StringUtils.isNotBlank(appId)) {
				return "";
			}
			DynamicObject bizCloudDyn = BizCloudServiceHelp.getBizCloudByAppID(appId);
			if (!ObjectUtils.isNotEmpty(bizCloudDyn)) {
				return "";
			}
			// The cloud's name field holds multilingual text, and getLocaleValue picks the text
			// for the current locale.
			OrmLocaleValue bizCloudName = (OrmLocaleValue) bizCloudDyn.get("name");
			return bizCloudName.getLocaleValue();
		} catch (Exception e) {
			LOGGER.warn("getBizCloudName is err,errMsg:{}", e.getMessage(), e);
			return "";
		}
	}

	/**
	 * 根据应用所属业务云查询业务领域ID
	 *
	 * @param appId 应用ID
	 * @return 业务领域ID
	 */
	public static String queryHbssBizCloudId(String appId) {
		try {
			DynamicObject bizCloudDyn = BizCloudServiceHelp.getBizCloudByAppID(appId);
			// Any exception thrown in this method is logged at warn level and yields an empty
			// string, the same as in the other lookups.
			String bizCloudId = bizCloudDyn.getString("id");
			if (StringUtils.isBlank(bizCloudId)) {
				LOGGER.warn("table[t_meta_bizapp] fid={} is not data", appId);
				return "";
			}
			// Only the id column is queried, and the hbss_cloud record's own id is what gets
			// returned as the business field id.
			DynamicObject dynamicObject = cloudDbHelper.queryOriginalOne("id", new QFilter("cloud", "=", bizCloudId));
			if (!Objects.nonNull(dynamicObject)) {
				return "";
			}
			String businessFieldId = dynamicObject.getString("id");
			if (!StringUtils.isBlank(businessFieldId)) {
				return businessFieldId;
			}
			LOGGER.warn("table[t_hbss_cloud] fcloudid={} is not data", bizCloudId);
			return "";
		} catch (Exception e) {
			LOGGER.warn("queryHbssBizCloudId is err,errMsg:{}", e.getMessage(), e);
			return "";
		}
	}


	/**
	 * 获取动态表单的建模类型
	 */
	public static String getModelType(String entityNumber) {
		// The form id from the number is then read as entity metadata under the same id. An
		// unknown number gives null here, not an empty string.
		String queryFormId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
		if (StringUtils.isEmpty(queryFormId)) {
			return null;
		}
		EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readMeta(queryFormId, MetaCategory.Entity);
		return entityMeta.getModelType();
	}

	/**
	 * 获得查询实体关联的所有实体统一编码，包含主实体
	 */
	public static Set<String> getQueryEntityNumbers(String billFormId) {
		// billFormId must name a query entity type. Otherwise the cast fails.
		QueryEntityType queryEntityType = (QueryEntityType) EntityMetadataCache.getDataEntityType(billFormId);

		if (ObjectUtils.isEmpty(queryEntityType)) {
			return new HashSet<>(0);
		}
		List<JoinEntity> joinEntitys = queryEntityType.getJoinEntitys();

		Set<String> entityNumbers = joinEntitys.stream()
				.map(JoinEntity::getEntityName)
				.collect(Collectors.toSet());
		// The main entity is added after the joined entity names, and the set drops duplicates,
		// for example a join back to the main entity.
		entityNumbers.add(queryEntityType.getMainEntityType().getName());
		return entityNumbers;
	}

	/**
	 * 根据实体统一编码获得所有实体统一编码，包含父类
	 */
	public static Set<String> getAllEntityNumber(Set<String> entityNumbers) {
		Set<String> result = new HashSet<>(4);
		// The input numbers are copied first, so they stay in the result even when no form id is
		// found for them.
		result.addAll(entityNumbers);
		for (String entityNumber : entityNumbers) {
			String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
			if (StringUtils.isEmpty(entityId)) {
				continue;
			}
			getParentEntityNumber(result, entityId);
		}
		return result;
	}

	/**
	 * 根据实体统一编码获得所有实体统一编码，包含父类
	 */
	public static Set<String> getAllEntityNumber(String entityNumber) {
		Set<String> result = new HashSet<>(4);
		result.add(entityNumber);
		// For example, a number with no form id returns a set holding only that number.
		String entityId = MetadataDao.getIdByNumber(entityNumber, MetaCategory.Form);
		if (StringUtils.isEmpty(entityId)) {
			return result;
		}
		getParentEntityNumber(result, entityId);
		return result;
	}

	private static void getParentEntityNumber(Set<String> result, String entityId) {
		// Each level adds the entity's key and then follows its parentId, so the climb stops once
		// readMeta yields null. For example, entity A with parent B, where B has no parent, adds
		// A's key and then B's key.
		EntityMetadata entityMeta = (EntityMetadata) MetadataDao.readMeta(entityId, MetaCategory.Entity);
		if (entityMeta != null) {
			result.add(entityMeta.getKey());
			getParentEntityNumber(result, entityMeta.getParentId());
		}
	}

}
