/*
 * Turns a department link into a MainActivity intent that opens DepartmentFragment with department
 * code, sub-department code and sale flag as extras. The link tail is split on "/": a single
 * segment is the department, otherwise the second segment is the department and the third, if
 * present, the sub-department. Without a tail the supplied bundle is forwarded unchanged.
 */
package com.hm.features.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.hm.app.MainActivity;
import com.hm.features.store.productlisting.cms.departments.DepartmentFragment;
import com.hm.navigation.Router;

public class StoreDepartmentsRouterHandler implements Router.RouteHandler {

    @Override
    public void handle(Context context, String linkTail, Bundle data, boolean navDrawer) {
        String departmentCode = null;
        String subDepartmentCode = null;
        boolean isSale = false;

        // Examples: "ladies" gives department "ladies"; "x/sale" gives department "sale" and
        // isSale true; "x/ladies/shoes" adds sub-department "shoes".
        if (linkTail !=null){
            String []parts=linkTail.split("/");
            switch(parts.length){
                // Zero parts occur for a tail such as "/", because split drops trailing empty
                // strings; both codes stay null.
                case 0:
                    break;
                case 1:
                    subDepartmentCode =null;
                    departmentCode =null;
                    break;
                case 2:
                    departmentCode =null;
                    break;
                default:
                    subDepartmentCode = parts[2];
                    if(subDepartmentCode.length()==0)
                        subDepartmentCode =null;
                    break;
            }


            // For two or more segments the second one becomes the department; an empty segment, as
            // in "x//shoes", becomes null.
            if (parts.length>1){
                isSale = "SALE".equalsIgnoreCase(parts[1]);
                departmentCode= parts[1];
                if(departmentCode.length()==0)
                    departmentCode=null;
            }


            if(parts.length==1){
                departmentCode=parts[0];
            }

        }


        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("extra_fragment", DepartmentFragment.class);
        // With CLEAR_TOP and SINGLE_TOP an existing MainActivity receives the intent instead of a
        // new one being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (linkTail !=null) {
            intent.putExtra("arg_product_item_listing", false);
            intent.putExtra("arg_sale", isSale);
            intent.putExtra("arg_department_code", departmentCode);
            intent.putExtra("arg_sub_department_code", subDepartmentCode);
        }else {
            intent.putExtras(data);
        }
        // Set after the forwarded bundle, so it overrides any value that bundle carries.
        intent.putExtra("arg_refining_search_result",false);

        intent.putExtra("extra_nav_drawer", navDrawer);
        context.startActivity(intent);


    }
}
